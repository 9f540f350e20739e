/*
 * Checks that CertPinningConnection reports -1 when a connection cannot be made or its URL scheme
 * is unknown. It also checks that Logger.tagFor uses a class's simple name, cut to 23 characters.
 */
package com.dalsalio.TrustDefender.certpinning

import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CertPinningConnectionTest {

    @Test
    fun aConnectionThatCannotBeMadeReportsMinusOne() {
        // Binding port 0 yields a free port, and the socket is closed at once, so the connection
        // attempt finds nothing listening.
        val closedPort = ServerSocket(0).use { it.localPort }
        val connection = CertPinningConnection(null, null, 2000)
        assertEquals(-1, connection.get("http://127.0.0.1:$closedPort/"))
        // A failed get leaves url null.
        assertNull(connection.url)
        // an unknown scheme fails before any connection is opened
        val post = CertPinningConnection(null, null, 2000)
        assertEquals(-1, post.post("nope://host/", ByteArray(0)))
        assertEquals(-1, post.responseCode.httpResponseCode)
    }

    @Test
    fun tagForPrefixesNothingAndKeepsTwentyThreeCharacters() {
        // A simple name shorter than 23 characters is kept whole, with nothing put in front.
        assertEquals("CertPinningConnection", Logger.tagFor(CertPinningConnection::class.java))
        class AClassWhoseNameIsLongerThanTwentyThree
        // A longer name keeps only its first 23 characters. For example,
        // "AClassWhoseNameIsLongerThanTwentyThree" becomes "AClassWhoseNameIsLonger".
        assertEquals(
            "AClassWhoseNameIsLonger",
            Logger.tagFor(AClassWhoseNameIsLongerThanTwentyThree::class.java)
        )
    }
}
