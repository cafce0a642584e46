/*
 * Drives a Bluetooth receipt printer through one static output stream shared by all methods.
 * connect takes a BluetoothSocket's stream and marks the printer as connected. printReceipt then
 * writes a header, a footer, an optional bitmap, a print-time line and a support line. When not
 * connected, it starts a connection to the paired device saved under bluetooth_print_name and
 * prints nothing on that call. Text is encoded as GBK and flushed at once. The write helpers need
 * connect to have succeeded first, since they use outputStream directly.
 */
package com.kotlin.base.utils.print;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;

import com.kotlin.base.R;
import com.kotlin.base.utils.AppPrefsUtils;
import com.kotlin.base.utils.DateUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Set;

public class BluetoothPrinter {
    /**
     * Shared by every instance and every static method, and set only by the constructor.
     */
    private static OutputStream outputStream;
    private static boolean connected = false;
    private static BluetoothPrinter instance;

    private BluetoothPrinter(OutputStream outStream,String charsetName) throws IOException {
        final OutputStreamWriter writer = new OutputStreamWriter(outStream, charsetName);
        outputStream = outStream;
        connected = true;
    }
    /**
     * Sends LINE_FEED nine times; printReceipt calls it last.
     */
    public static void printSelfTest() {
        sendCommand(PrintCommands.LINE_FEED);
        sendCommand(PrintCommands.LINE_FEED);
        sendCommand(PrintCommands.LINE_FEED);
        sendCommand(PrintCommands.LINE_FEED);
        sendCommand(PrintCommands.LINE_FEED);
        sendCommand(PrintCommands.LINE_FEED);
        sendCommand(PrintCommands.LINE_FEED);
        sendCommand(PrintCommands.LINE_FEED);
        sendCommand(PrintCommands.LINE_FEED);
    }


    /**
     * Each call with a socket replaces the stream with that socket's. On IOException the previous
     * instance is kept and returned.
     */
    public static BluetoothPrinter connect(BluetoothSocket socket) {
        if (socket != null) {
            try {
                OutputStream outStream = socket.getOutputStream();
                instance = new BluetoothPrinter(outStream,"GBK");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    private static void printWithSavedDevice(Context context,String header, String footer, Bitmap bitmap)
    {
        // connected stays false until connect sets up the link, so the next printReceipt tries
        // again instead of writing on outputStream.
        connected = false;
        // When the saved name is empty, nothing is attempted.
        String bluetoothPrintName = AppPrefsUtils.INSTANCE.getString("bluetooth_print_name",true);
        if (bluetoothPrintName.equals("")) {
            return;
        }
        BluetoothConnector bluetoothConnector = new BluetoothConnector(context, null);
        //查看已配对蓝牙设备
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = adapter.getBondedDevices();


        // A bonded device is used only if its name equals the saved name, the adapter is enabled
        // and its address is valid. Each such match is passed to connectDevice.
        for (BluetoothDevice device : devices) {

            if (!bluetoothPrintName.equals(device.getName())) {
                continue;
            }
            if (!adapter.isEnabled()) {
                continue;
            };
            if (!BluetoothAdapter.checkBluetoothAddress(device.getAddress())) {

                continue;
            };
            bluetoothConnector.connectDevice(adapter.getRemoteDevice(device.getAddress()));

        }

    }
    public static void printReceipt(Context context,String header, String footer, Bitmap bitmap) {
        if (!connected) {
            printWithSavedDevice(context,header,footer,bitmap);
            return;
        }


        printHeader(header);

        printText(footer);

        if (bitmap != null) {
            printBitmap(bitmap);
        }
        // Both trailing lines go through printLine, so they get no padding. The current time is
        // written as yyyy-MM-dd HH:mm:ss.
        printLine("打印时间："+ DateUtils.INSTANCE.formatDateWithPattern(new Date(), "yyyy-MM-dd HH:mm:ss"));
        printLine(context.getString(R.string.application_name)+" 提供技术支持");
        printSelfTest();

    }

    /**
     * @param text The text
     * @return The text padded with leading spaces for the given alignment
     */
    @SuppressLint("NewApi")
    public static String alignText(String text, int align) {
        String result = "";
        // byteLength counts GB2312 bytes, so a Chinese character counts 2 and an ASCII letter 1.
        // For align 2 and text AB, byteLength is 4 and the text gets (LINE_WIDTH - 4)/2 spaces.
        // Align 0 or any other value gives none, and text wider than the line also gets none
        // because the loop never runs.
        final int byteLength = byteLength(text) * 2;
        int alignText = 0;

        if (align == 1){
            alignText = (PrintCommands.LINE_WIDTH - byteLength) / 2;
        }else if (align == 2){
            alignText = (PrintCommands.LINE_WIDTH - byteLength);
        }

        for (int i=0; i<alignText / 2; i++){
            result = result + " ";
        }

        return result+text;

    }


    public static void printLine(String text)
    {
        // With align 0 no spaces are added, and a LINE_FEED command follows the newline that
        // writeLine appends.
        printText(alignText(text,0));
        sendCommand(PrintCommands.LINE_FEED);
    }

    public static void printText(String text)
    {
        writeLine(text);
    }

    public static void printBitmap(Bitmap bitmap)
    {
        try {
            BitmapPrinter printer = new BitmapPrinter();
            // instance is whatever connect last stored. Any exception is caught and printed, so
            // the receipt continues without the image.
            printer.printBitmap(instance, bitmap, 192);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike the other writers, this one lets IOException reach the caller.
     */
    public static void writeBytes(byte[] msg) throws IOException {
      outputStream.write(msg);
      outputStream.flush();
    }

    public static void writeText(String msg) {
        try {
            // Charset names match case-insensitively, so gbk here and GBK in writeLine select the
            // same encoding. No newline is added.
            final byte[] data = msg.getBytes("gbk");
            outputStream.write(data, 0, data.length);
            outputStream.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void writeLine(String msg) {
        try {
            final byte[] data = (msg + "\n").getBytes("GBK");
            outputStream.write(data, 0, data.length);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the header of the printer by using some number and character sets
     */
    public static void printHeader(String headerText) {
        try {
            // Init commands go before style-on, and style-off comes after the line feed, so only
            // the header line is written in header style.
            sendInitCommands();
            sendCommand(PrintCommands.HEADER_STYLE_ON);
            writeLine(alignText(headerText,0));
            sendCommand(PrintCommands.LINE_FEED);
            sendCommand(PrintCommands.HEADER_STYLE_OFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the initialization commands to the printer
     * @throws IOException
     */
    private static void sendInitCommands() throws IOException {
        sendCommand(PrintCommands.RESET);
        sendCommand(PrintCommands.CHARACTER_SET);
        sendCommand(PrintCommands.CODE_TABLE);
    }

    /**
     * Sends a byte array command to the printer
     */
    public static void sendCommand(final byte[] command) {
        // Errors are printed and swallowed, so callers cannot tell a failed command from a sent
        // one.
        try {
            outputStream.write(command);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int byteLength(String text)
    {
       // Counts bytes in GB2312, where a Chinese character takes two bytes and an ASCII character
       // one.
       return text.getBytes(Charset.forName("GB2312")).length ;
    }

    public static OutputStream getOutputStream() {
        return outputStream;
    }
}
