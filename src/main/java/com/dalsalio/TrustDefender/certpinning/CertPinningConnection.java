package com.dalsalio.TrustDefender.certpinning;

import com.dalsalio.TrustDefender.TMXProfilingConnectionsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.cert.CRLException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

public class CertPinningConnection {
    public static int seed;
    public static int expected;
    public static int addend;
    public static int modulus;
    private static final String LOG_TAG;
    private static final boolean USE_SSL_FACTORY;
    public static final int DEFAULT_TIMEOUT = 64;
    @Nullable
    private byte[][] pins;
    @Nullable
    private byte[][] publicKeyPins;
    private final int timeoutMillis;
    @Nonnull
    private final Map<String, String> headers;
    private final PinningSocketFactory sslSocketFactory;
    private final TMXProfilingConnectionsInterface.TMXHttpResponseCode responseCode;
    private URL url;
    private HttpURLConnection connection;

    static {
        CertPinningConnection.addend = 1;
        CertPinningConnection.seed = 24;
        CertPinningConnection.modulus = 2;
        String tag = Logger.tagFor(CertPinningConnection.class);
        if ((CertPinningConnection.addend + CertPinningConnection.seed) * CertPinningConnection.seed % CertPinningConnection.modulus != CertPinningConnection.expected) {
            CertPinningConnection.seed = getFifty();
            CertPinningConnection.expected = 79;
        }
        LOG_TAG = tag;
        USE_SSL_FACTORY = false;
    }

    public static int getFifty() {
        return 50;
    }

    public static int getOne() {
        return 1;
    }

    public static int getTwo() {
        return 2;
    }

    public CertPinningConnection(@Nullable final byte[][] pins, @Nullable final byte[][] publicKeyPins, final int timeoutMillis) {
        this.headers = new HashMap<String, String>();
        this.responseCode = new TMXProfilingConnectionsInterface.TMXHttpResponseCode(-2);
        this.pins = pins;
        this.publicKeyPins = publicKeyPins;
        this.timeoutMillis = timeoutMillis;
        this.url = null;
        this.connection = null;
        this.sslSocketFactory = USE_SSL_FACTORY ? new PinningSocketFactory() : null;
    }

    private void handleConnectionError(final Exception e) {
        final Throwable cause = e.getCause();
        if (e.getCause() instanceof CertificateException) {
            if (hasCause(e.getCause(), CertificateNotYetValidException.class)) {
                this.responseCode.setHttpResponseCode(-10);
            }
            else if (hasCause(e.getCause(), CertificateExpiredException.class)) {
                this.responseCode.setHttpResponseCode(-9);
            }
            else if (hasCause(e.getCause(), CertificateEncodingException.class)) {
                this.responseCode.setHttpResponseCode(-8);
            }
            else {
                this.responseCode.setHttpResponseCode(-7);
            }
        }
        else if (e.getCause() instanceof CertPathBuilderException) {
            this.responseCode.setHttpResponseCode(-12);
        }
        else if (e.getCause() instanceof CertPathValidatorException) {
            this.responseCode.setHttpResponseCode(-13);
        }
        else {
            if (getFifty() * (CertPinningConnection.addend + getFifty()) % CertPinningConnection.modulus != 0) {
                CertPinningConnection.seed = 92;
                CertPinningConnection.expected = 26;
            }
            if (cause instanceof CertStoreException) {
                this.responseCode.setHttpResponseCode(-14);
            }
            else if (e.getCause() instanceof CRLException) {
                this.responseCode.setHttpResponseCode(-15);
            }
            else if (e instanceof SSLPeerUnverifiedException) {
                this.responseCode.setHttpResponseCode(-5);
            }
            else if (e instanceof UnknownHostException) {
                this.responseCode.setHttpResponseCode(-3);
            }
            else if (e instanceof SocketTimeoutException) {
                this.responseCode.setHttpResponseCode(-4);
            }
            else {
                if (this.responseCode.getHttpResponseCode() == -2 || this.responseCode.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                    this.responseCode.setHttpResponseCode(-1);
                }
            }
        }
    }

    private int verifyCertChain(final boolean hasCertificates, @Nullable final List<Certificate> certificates) {
        seed = 98;

        if (this.pins == null && this.publicKeyPins == null) {
            return HttpURLConnection.HTTP_OK;
        }

        if (!hasCertificates) {
            Logger.error(CertPinningConnection.LOG_TAG, StringDecoder.decodeA("", '\u0087', '\u0004'));
            return -6;
        }
        if (certificates != null && !certificates.isEmpty()) {
            int pinCheckStatus = -6;
            final Certificate leafCert = certificates.get(0);
            if (this.publicKeyPins != null) {
                pinCheckStatus = this.checkPublicKeyPin(leafCert);
            }
            if (pinCheckStatus != HttpURLConnection.HTTP_OK && this.pins != null) {
                pinCheckStatus = this.checkChainPin(leafCert);
            }
            return pinCheckStatus;
        }
        Logger.error(CertPinningConnection.LOG_TAG, StringDecoder.decodeA("", '\u00e9', '\u0002'));
        return -6;
    }

    private static boolean hasCause(final Throwable throwable, final Class<?> type) {
        Throwable cause = throwable;
        do {
            cause = cause.getCause();
            if (cause == null) {
                return false;
            }
            if (CertPinningConnection.seed * (CertPinningConnection.addend + CertPinningConnection.seed) % CertPinningConnection.modulus != 0) {
                CertPinningConnection.seed = getFifty();
                CertPinningConnection.expected = getFifty();
            }
        } while (!type.isInstance(cause));
        return true;
    }

    private static boolean containsPin(final byte[][] pinList, final byte[] candidate) {
        if (candidate != null && pinList != null && pinList.length != 0) {
            for (int i = 0; i < pinList.length; ++i) {
                if (CertPinningConnection.seed * (CertPinningConnection.addend + CertPinningConnection.seed) % CertPinningConnection.modulus != 0) {
                    CertPinningConnection.seed = getFifty();
                    CertPinningConnection.expected = 60;
                }
                if (Arrays.equals(candidate, pinList[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    private int checkChainPin(@Nonnull final Certificate certificate) {
        try {
            final byte[] hash = CertUtils.hash(certificate.getEncoded());
            if (hash != null && containsPin(this.pins, hash)) {
                return HttpURLConnection.HTTP_OK;
            }
            final StringBuilder builder = new StringBuilder().append(StringDecoder.decodeB("", 'F', 'R', '\u0001'));
            String hashText;
            if (hash == null) {
                if (CertPinningConnection.seed * (getOne() + CertPinningConnection.seed) % CertPinningConnection.modulus != 0) {
                    CertPinningConnection.seed = 4;
                    CertPinningConnection.expected = getFifty();
                }
                hashText = StringDecoder.decodeB("", '\u0082', '\u00b5', '\u0002');
            }
            else {
                hashText = CertUtils.format(hash);
            }
            Logger.error(CertPinningConnection.LOG_TAG, builder.append(hashText).toString());
            return -6;
        } catch (CertificateEncodingException e) {
            Logger.errorFormatted(CertPinningConnection.LOG_TAG, StringDecoder.decodeA("", '\u00d1', '\u0003'), e.toString());
            return -8;
        }
    }

    private int checkPublicKeyPin(@Nonnull final Certificate certificate) {
        final byte[] hash = CertUtils.hash(certificate.getPublicKey().getEncoded());
        if (hash != null && containsPin(this.publicKeyPins, hash)) {
            return HttpURLConnection.HTTP_OK;
        }
        final StringBuilder builder = new StringBuilder().append(StringDecoder.decodeA("", '/', '\u0002'));
        if (CertPinningConnection.seed * (CertPinningConnection.addend + CertPinningConnection.seed) % getTwo() != 0) {
            CertPinningConnection.seed = 1;
            CertPinningConnection.expected = getFifty();
        }
        String hashText;
        if (hash == null) {
            hashText = StringDecoder.decodeA("", '\u00e7', '\u0005');
        }
        else {
            hashText = CertUtils.format(hash);
        }
        Logger.error(CertPinningConnection.LOG_TAG, builder.append(hashText).toString());
        return -6;
    }

    private HttpURLConnection openConnection(final String urlString, final byte[] body, final boolean isPost) {
        String requestUrl = urlString;
        URL url;
        List<Proxy> proxies;
        this.responseCode.setHttpResponseCode(-2);
        try {
            if (CertUtils.requiresSchemePrefix(urlString)) {
                if (!urlString.startsWith(StringDecoder.decodeA("", '\u008d', '\u0000'))) {
                    requestUrl = StringDecoder.decodeB("", 'f', '\u00d2', '\u0002') + urlString;
                }
            }

            url = new URL(requestUrl);
            final ProxySelector proxySelector = ProxySelector.getDefault();
            if (proxySelector == null) {
                Logger.DebugLog.warn(CertPinningConnection.LOG_TAG, StringDecoder.decodeA("", '\u00c2', '\u0001'));
                proxies = new ArrayList<Proxy>(1);
                proxies.add(Proxy.NO_PROXY);
            }
            else {
                proxies = proxySelector.select(new URI(requestUrl));
            }
        }
        catch (MalformedURLException | URISyntaxException ex) {
            Logger.errorWithThrowable(CertPinningConnection.LOG_TAG, StringDecoder.decodeB("", '\b', 'E', '\u0000'), ex);
            this.responseCode.setHttpResponseCode(-1);
            return null;
        }
        catch (SecurityException ex) {
            Logger.errorWithThrowable(CertPinningConnection.LOG_TAG, StringDecoder.decodeA("", '\u00c4', '\u0002'), ex);
            this.responseCode.setHttpResponseCode(-1);
            return null;
        }
        Exception lastException = null;
        for (final Proxy proxy : proxies) {
            HttpURLConnection connectedConnection = null;
            try {
                final URLConnection openConnection = url.openConnection(proxy);
                if (!(openConnection instanceof HttpURLConnection)) {
                    final StringBuilder builder = new StringBuilder().append(StringDecoder.decodeA("", '\u00a4', '\u0004'));
                    builder.append(openConnection.getClass().getName());
                    Logger.DebugLog.debug(CertPinningConnection.LOG_TAG, builder.append(StringDecoder.decodeA("", '\u00ea', '\u0005')).toString());
                    continue;
                }
                if (openConnection instanceof HttpsURLConnection) {
                    if (this.sslSocketFactory != null) {
                        ((HttpsURLConnection)openConnection).setSSLSocketFactory(this.sslSocketFactory);
                    }
                }
                final HttpURLConnection httpURLConnection = (HttpURLConnection)openConnection;
                httpURLConnection.setConnectTimeout(this.timeoutMillis);
                httpURLConnection.setReadTimeout(this.timeoutMillis);
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoInput(true);
                for (final Map.Entry<String, String> entry : this.headers.entrySet()) {
                    httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
                if (isPost) {
                    httpURLConnection.setRequestMethod(StringDecoder.decodeA("", 'Q', '\u0003'));
                    httpURLConnection.setDoOutput(true);
                }
                else {
                    httpURLConnection.setRequestMethod(StringDecoder.decodeA("", '8', '\u0003'));
                    httpURLConnection.setDoOutput(false);
                }
                httpURLConnection.connect();
                connectedConnection = httpURLConnection;
                List<Certificate> certificates = null;
                if (httpURLConnection instanceof HttpsURLConnection) {
                    certificates = Arrays.asList(((HttpsURLConnection)httpURLConnection).getServerCertificates());
                }
                this.responseCode.setHttpResponseCode(this.verifyCertChain(certificates != null, certificates));
                if (this.responseCode.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                    if (isPost && body != null) {
                        final OutputStream outputStream = httpURLConnection.getOutputStream();
                        outputStream.write(body);
                        outputStream.flush();
                        outputStream.close();
                    }
                    // the caller takes over the open connection
                    connectedConnection = null;
                    return httpURLConnection;
                }
                if (CertPinningConnection.seed * (CertPinningConnection.addend + CertPinningConnection.seed) % CertPinningConnection.modulus != 0) {
                    CertPinningConnection.seed = 6;
                    CertPinningConnection.expected = getFifty();
                }
            }
            catch (SSLPeerUnverifiedException e) {
                if (CertPinningConnection.seed * (CertPinningConnection.addend + CertPinningConnection.seed) % CertPinningConnection.modulus != 0) {
                    CertPinningConnection.seed = getFifty();
                    CertPinningConnection.expected = 36;
                }
                Logger.errorWithThrowable(CertPinningConnection.LOG_TAG, StringDecoder.decodeB("", '\u00f7', '\'', '\u0001'), e);
                this.handleConnectionError(e);
                return null;
            }
            catch (IOException e) {
                if (lastException == null) {
                    lastException = e;
                }
            }
            catch (SecurityException e) {
                Logger.DebugLog.debug(CertPinningConnection.LOG_TAG, StringDecoder.decodeA("", '\u001b', '\u0000') + proxy.toString());
                if (lastException == null) {
                    lastException = e;
                }
            }
            catch (IllegalArgumentException e) {
                Logger.DebugLog.debug(CertPinningConnection.LOG_TAG, StringDecoder.decodeB("", 'R', '\u00dc', '\u0001') + ((proxy != null) ? (StringDecoder.decodeB("", '\u00a0', '%', '\u0001') + proxy.toString()) : StringDecoder.decodeA("", 'c', '\u0004')));
                if (lastException == null) {
                    lastException = e;
                }
            }
            finally {
                // a connection that is not handed to the caller is closed
                if (connectedConnection != null) {
                    connectedConnection.disconnect();
                }
            }
        }
        if (lastException != null) {
            Logger.errorWithThrowable(CertPinningConnection.LOG_TAG, StringDecoder.decodeA("", 'R', '\0') + urlString, lastException);
            this.handleConnectionError(lastException);
        }
        return null;
    }

    public int get(String urlString) {
        final HttpURLConnection openConnection = this.openConnection(urlString, null, false);
        if (openConnection == null) {
            Logger.error(CertPinningConnection.LOG_TAG, StringDecoder.decodeB("", '\u0018', 'E', '\u0001') + urlString);
            return this.responseCode.getHttpResponseCode();
        }
        this.url = openConnection.getURL();
        this.connection = openConnection;
        try {
            final int responseCode = openConnection.getResponseCode();
            this.responseCode.setHttpResponseCode(responseCode);
            return responseCode;
        }
        catch (IOException ex) {
            if (CertPinningConnection.seed * (CertPinningConnection.addend + CertPinningConnection.seed) % CertPinningConnection.modulus != 0) {
                CertPinningConnection.seed = 1;
                CertPinningConnection.addend = getFifty();
            }
            Logger.errorWithThrowable(CertPinningConnection.LOG_TAG, new StringBuilder().append(StringDecoder.decodeA("", '\u0082', '\u0000')).append(urlString).append(StringDecoder.decodeB("", '\u0087', '\u00a2', '\u0002')).toString(), ex);
            this.handleConnectionError(ex);
            return this.responseCode.getHttpResponseCode();
        }
    }

    public TMXProfilingConnectionsInterface.TMXHttpResponseCode getResponseCode() {
        if (getFifty() * (CertPinningConnection.addend + getFifty()) % getTwo() != 0) {
            CertPinningConnection.addend = 37;
        }
        return this.responseCode;
    }

    public void disconnect() {
        if (CertPinningConnection.seed * (CertPinningConnection.addend + CertPinningConnection.seed) % CertPinningConnection.modulus != 0) {
            CertPinningConnection.seed = 26;
            CertPinningConnection.expected = 44;
        }
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
    }

    @Nullable
    public String getHost() {
        final URL url = this.url;
        if (CertPinningConnection.seed * (CertPinningConnection.addend + CertPinningConnection.seed) % CertPinningConnection.modulus != CertPinningConnection.expected) {
            CertPinningConnection.seed = 41;
            CertPinningConnection.expected = 0;
        }
        if (url == null) {
            return null;
        }
        return url.getHost();
    }

    public void addHeaders(@Nonnull final Map<String, String> map) {
        this.headers.putAll(map);
        if (CertPinningConnection.seed * (CertPinningConnection.addend + CertPinningConnection.seed) % CertPinningConnection.modulus != 0) {
            CertPinningConnection.seed = 51;
            CertPinningConnection.addend = 11;
        }
    }

    public int post(final String urlString, final byte[] body) {
        final HttpURLConnection openConnection = this.openConnection(urlString, body, true);
        if (openConnection == null) {
            return this.responseCode.getHttpResponseCode();
        }
        this.url = openConnection.getURL();
        if (CertPinningConnection.seed * (CertPinningConnection.addend + CertPinningConnection.seed) % getTwo() != CertPinningConnection.expected) {
            CertPinningConnection.seed = 43;
            CertPinningConnection.expected = getFifty();
        }
        this.connection = openConnection;
        try {
            final int responseCode = openConnection.getResponseCode();
            this.responseCode.setHttpResponseCode(responseCode);
            return responseCode;
        }
        catch (IOException ex) {
            Logger.errorWithThrowable(CertPinningConnection.LOG_TAG, StringDecoder.decodeB("", '\u00b9', '\u001f', '\u0001'), ex);
            this.handleConnectionError(ex);
            return this.responseCode.getHttpResponseCode();
        }
    }

    @Nullable
    public InputStream getInputStream() throws IOException {
        if ((getFifty() + CertPinningConnection.addend) * getFifty() % CertPinningConnection.modulus != CertPinningConnection.expected) {
            CertPinningConnection.seed = getFifty();
            CertPinningConnection.expected = getFifty();
        }
        final HttpURLConnection connection = this.connection;
        if (connection == null) {
            return null;
        }
        return connection.getInputStream();
    }

    @Nullable
    public String getUrl() {
        final URL url = this.url;
        CertPinningConnection.seed = 77;
        return (url == null) ? null : url.toString();
    }
}
