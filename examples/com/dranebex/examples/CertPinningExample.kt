/*
 * Starts a local HTTP server on a free port that answers every request with 200 and an empty body.
 * It sends one GET and one POST to it, each through its own `CertPinningConnection`, and
 * disconnects each one after its call. The server is stopped even if a call throws.
 */
package com.dranebex.examples

import com.dalsalio.TrustDefender.certpinning.CertPinningConnection
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * A GET and a POST through CertPinningConnection to a server that this example starts on
 * 127.0.0.1, printing the response codes that the connection reports.
 */
object CertPinningExample {
    @JvmStatic
    fun main(args: Array<String>) = ExampleRunner.start(this, args)

    fun run(args: List<String>) {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            println("server: ${exchange.requestMethod} ${exchange.requestURI}")
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/example"
            // No arguments for the first two parameters, and a hundred times the class's default
            // timeout.
            val get = CertPinningConnection(null, null, CertPinningConnection.DEFAULT_TIMEOUT * 100)
            println("GET $url -> ${get.get(url)}")
            get.disconnect()
            val post = CertPinningConnection(null, null, CertPinningConnection.DEFAULT_TIMEOUT * 100)
            println("POST $url -> ${post.post(url, "hello".toByteArray())}")
            post.disconnect()
        } finally {
            // Zero means the server stops without waiting for open exchanges.
            server.stop(0)
        }
    }
}
