/*
 * Owns one USB serial connection. onSerialConnect opens the port with 8N1 settings at the
 * requested baud, starts a SerialInputOutputManager read loop on its own thread and notifies the
 * listener. Incoming chunks arrive in onNewData, which assembles 20-byte frames, verifies the
 * checksum in byte 19, parses valid frames into Temp objects and posts them to TempHandler.
 * onSerialDisconnect stops the loop, lowers DTR and RTS, closes the port and connection and drops
 * the byte queue; because mUsbSerialPort marks an open link, a second connect fails until a
 * disconnect has run. Read-loop errors reach the listener through onSerialIoError.
 */
package com.alronor.temperature310.usb;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.alronor.temperature310.L;
import com.alronor.temperature310.usb.parser.TempHandler;
import com.alronor.temperature310.usb.parser.TempReadParser;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import alronor.temperature310.usb.parser.Temp;

public class EventServiceImpl implements EventService, SerialInputOutputManager.Listener {

	/**
	 * Timeout in milliseconds (2000) passed to each port write.
	 */
	private static final int WRITE_WAIT_MILLIS = 2 * 1000;
	
	private Context mContext;
	private SerialInputOutputManager mSerialInputOutputManager;
	private UsbSerialPort mUsbSerialPort;
	private UsbDeviceConnection mUsbDeviceConnection;
	private EventListener mEventListener;
	/**
	 * Created lazily by getInstance; the null check is not synchronized.
	 */
	private static EventService INSTANCE;

	/**
	 * Bytes carried across short reads until a 20-byte frame can be cut; loopCount mirrors how
	 * many are queued.
	 */
	private LinkedList<Byte> linkedlist = new LinkedList<>();
	private int loopCount = 0;
	private TempHandler mTempHandler = new TempHandler();

	public static EventService getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new EventServiceImpl();
		}
		return INSTANCE;
	}

	@Override
	public void onSerialConnect(Context context, UsbDeviceConnection usbConn, UsbSerialPort port, int baudrate) throws IOException {
		L.e(":::::EventServiceImpl onSerialConnect " + mUsbSerialPort);

		// Throws an IOException with an empty message while a port is still open.
		if(mUsbSerialPort != null) {
			throw new IOException("");
		}
		L.i("::::port open");
		// Handler state, queue and counter are reset before the new session, so leftover bytes
		// from an earlier session cannot join a new frame.
		if(mTempHandler != null) mTempHandler.setInitailize();
		linkedlist = new LinkedList<>();
		mContext = context;
		mUsbDeviceConnection = usbConn;
		mUsbSerialPort = port;
		loopCount = 0;
		mUsbSerialPort.open(usbConn);
		// 8 data bits, 1 stop bit, no parity.
		mUsbSerialPort.setParameters(baudrate, 8, 1, UsbSerialPort.PARITY_NONE);
		mUsbSerialPort.setRTS(true);
		mSerialInputOutputManager = new SerialInputOutputManager(mUsbSerialPort, this);
		// The read loop runs on its own single thread. onNewData and onRunError arrive on that
		// thread, which ends with the loop.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(mSerialInputOutputManager);
		// shutdown lets the submitted loop keep running but accepts no further tasks, so the
		// thread ends when the loop stops.
		executor.shutdown();
		if(mEventListener != null)
			mEventListener.onConnect();
	}

	@Override
	public void onSerialDisconnect() {
		L.i("::onSerialDisconnect");
		// stop reading and close the serial connection
		if(mSerialInputOutputManager != null ) {
			// The listener is cleared before stop so no more onNewData or onRunError calls arrive
			// for this session.
			mSerialInputOutputManager.setListener(null);
			mSerialInputOutputManager.stop();
			mSerialInputOutputManager = null;
			L.i("mSerialInputOutputManager null");
		}

		if ( mUsbSerialPort != null ) {
			try {
				mUsbSerialPort.setDTR(false);
				mUsbSerialPort.setRTS(false);
			} catch (Exception ignored) {}
			try {
				mUsbSerialPort.close();
			} catch ( Exception ignored ) {}

			mUsbSerialPort = null;
			L.i("mUsbSerialPort null");
		}
		if(mUsbDeviceConnection != null) {
			mUsbDeviceConnection.close();
			mUsbDeviceConnection = null;
			L.i("mUsbDeviceConnection null");
		}

		if(linkedlist != null) {
			linkedlist.clear();
			linkedlist = null;
		}
		loopCount = 0;
	}

	@Override
	public void onSerialWrite(byte[] data) throws IOException {
		L.i(":::onSerialWrite " + mUsbSerialPort);
		L.i("mUsbSerialPort " + mUsbSerialPort);
	    // Writing is only possible between a successful connect and the next disconnect.
	    if (mUsbSerialPort == null) {
	        throw new IOException("not connected");
	    }
	    mUsbSerialPort.write(data, WRITE_WAIT_MILLIS);
	}

	@Override
	public void onSerialRead(byte[] readData) {
		L.e("::::[onSerialRead]::::: " + Thread.currentThread());
		if(mEventListener != null) mEventListener.onReadData(readData);
	}
	
	@Override
	public void onSerialIoError(Exception e) {
		L.e(">>>>>>>>onSerialIoError " + e.getMessage() + " listener : " + mEventListener);
		if(mEventListener != null) mEventListener.onSerialIoError(e);
	}

	@Override
	public void setEventListener(EventListener listener) {
		mEventListener = listener;
	}

	@Override
	public void onNewData(byte[] data) {
		// Frame assembly and the shared queue are guarded by this object's monitor.
		synchronized (this) {
			byte[] byteArray = isBufferCheck(data);
			// A short result means no full frame yet: with an empty queue an 8-byte chunk is
			// queued and an 8-byte array comes back, which stops here; a chunk of 20 or more bytes
			// bypasses the queue and only its first 20 bytes are checked and parsed.
			if (byteArray.length < 20) return;
			if (isCheckSum(byteArray)) {
				try {
					TempReadParser parser = new TempReadParser(byteArray);
					Temp temp = (Temp) parser.getItem();
					if (temp == null) return;
					// The parsed Temp is posted with message code 1 for TempHandler to process.
					mTempHandler.sendMessage(mTempHandler.obtainMessage(1, temp));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onRunError(Exception e) {
		onSerialIoError(e);
	}

	// the byte at index 19 is the two's complement of the sum of the preceding bytes
	private boolean isCheckSum(byte[] buffer){
		int sum = 0;
		boolean result = false;

		// Reads indices 0 to 19, so the buffer needs at least 20 bytes, which onNewData checks
		// before calling.
		for(int i=0; i < 19; i++)  sum += buffer[i];
		byte checkSum = buffer[19];
		byte sumResult = (byte)(sum & 0xFF);
		// Sign extension only touches bits above the low byte that the byte cast drops. If the low
		// byte of the sum is 0x05, XOR 0xFF gives 0xFA and adding 1 gives 0xFB, so byte 19 must be
		// 0xFB; with a low byte of 0x85 it must be 0x7B.
		byte value = (byte)((sumResult ^ 0xFF) + 1);
		if(checkSum == value) return true;
		return result;
	}

	// collects short reads until at least 20 bytes are available
	private byte[] isBufferCheck(byte buffer[]){
		byte[] selectdata = new byte[buffer.length];
		// Only chunks under 20 bytes are queued; a longer chunk is returned as is and any queued
		// bytes stay for later.
		if(buffer.length < 20) {
			for(int i = 0; i < buffer.length; i++){
				linkedlist.add(buffer[i]);
				loopCount++;
			}
			// Once 20 or more bytes are queued, the first 20 are returned as one frame and the rest
			// stay queued as the start of the next one.
			if(loopCount >= 20) {
				Byte[] bytes = linkedlist.subList(0, 20).toArray(new Byte[20]);
				byte[] primitives = toPrimitives(bytes);

				// Clearing the sub-list view removes those 20 bytes from the queue itself.
				linkedlist.subList(0, 20).clear();
				// Example: 12 queued plus 12 arriving makes 24; the first 20 form the frame and
				// loopCount becomes 4.
				loopCount = linkedlist.size();

				selectdata = primitives;
			}
		}else {
			selectdata = buffer;
		}
		return selectdata;
	}

	private byte[] toPrimitives(Byte[] oBytes)
	{
		byte[] bytes = new byte[oBytes.length];
		for(int i = 0; i < oBytes.length; i++) {
			bytes[i] = oBytes[i];
		}
		return bytes;
	}
}
