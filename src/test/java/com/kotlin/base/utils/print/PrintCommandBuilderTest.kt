/*
 * Checks the bytes built for printer commands. A width command splits its value into a low and a
 * high byte. A text command puts its style commands ahead of the encoded text. Both give null for
 * a value or text they cannot encode.
 */
package com.kotlin.base.utils.print

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PrintCommandBuilderTest {

    @Test
    fun parametersAreWrittenLittleEndianIntoTheCommand() {
        // GS W nL nH: 300 = 44 + 1 * 256
        assertArrayEquals(byteArrayOf(0x1D, 0x57, 44, 1), PrintCommandBuilder.buildWidthCommand(300))
        // 70000 exceeds the 65535 that two bytes can hold, so no command is built.
        assertNull(PrintCommandBuilder.buildWidthCommand(70000))
    }

    @Test
    fun textCommandPrefixesStyleCommandsAndRejectsBadInput() {
        val cmd = PrintCommandBuilder.buildTextCommand("A", "GBK", 0, 1, 1, 8)!!
        // GS ! (align 1, size 1) | ESC M 0 | FS . | ESC ! 8 | "A"
        assertArrayEquals(
            byteArrayOf(0x1D, 0x21, 0x11, 0x1B, 0x4D, 0, 0x1C, 0x2E, 0x1B, 0x21, 8, 'A'.code.toByte()),
            cmd
        )
        // Empty text gives null, and so does an unknown charset name, instead of a command.
        assertNull(PrintCommandBuilder.buildTextCommand("", "GBK", 0, 0, 0, 0))
        assertNull(PrintCommandBuilder.buildTextCommand("A", "no-such-charset", 0, 0, 0, 0))
    }
}
