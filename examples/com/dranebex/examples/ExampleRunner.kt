package com.dranebex.examples

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Runs an example's body inside Robolectric's Android runtime, as an app process would run it:
 * `main` names the example object (its `run(args)` is called in the sandbox) and passes its arguments.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleRunner {

    @Test
    fun run() {
        val example = Class.forName(System.getProperty("example.class"))
        // All arguments travel in one property, joined with NUL characters. Empty pieces are
        // dropped, so an empty argument does not arrive.
        val args = System.getProperty("example.args").orEmpty().split('\u0000').filter { it.isNotEmpty() }
        // A Kotlin object's instance is its static INSTANCE field, and run must take a List.
        example.getMethod("run", List::class.java).invoke(example.getField("INSTANCE").get(null), args)
    }

    companion object {
        fun start(example: Any, args: Array<String>) {
            System.setProperty("example.class", example.javaClass.name)
            System.setProperty("example.args", args.joinToString("\u0000"))
            // The test runs in this same JVM, so it reads the properties set just above.
            val result = JUnitCore.runClasses(ExampleRunner::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            // The exit code is 1 when the test failed, for example because run threw.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
