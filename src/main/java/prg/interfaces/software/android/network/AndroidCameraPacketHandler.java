/*
 * Decodes a camera stream's sub-packets, each carrying a run of image lines in greyscale or
 * colour, into an RGB frame buffer. For each packet acceptBuffer must run first: it reads the
 * colour flag and width and derives the line count that toRGBBuffer and checkOffLines then use.
 */
package prg.interfaces.software.android.network;

import ifrobots_android.platform.android.hardware.AndroidCamera;

import java.nio.ByteBuffer;

import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.util.FloatBufferImage;
import prg.innards.util.FrameBuffer;
import prg.research.packethandlers.CameraPacketHandler;

public class AndroidCameraPacketHandler extends CameraPacketHandler {
	
	public AndroidCameraPacketHandler(byte cameraChannelID, String name, int width, int height) {
		super(cameraChannelID, name, width, height, (byte) 49, (byte) 3);
	}

	@Override
	protected void initDataHandler() {
		this.dataHandler = new AndroidCameraDataHandler();
	}
	
	public class AndroidCameraDataHandler extends BasicCameraDataHandler {
		boolean color;
		int width;
		int linesInThisSubPacket;
		ByteBuffer bb;
		public AndroidCameraDataHandler() {
		}

		@Override
		public void acceptBuffer(ByteBuffer packet, int length) {
			super.acceptBuffer(packet, length);
			color = IRCPUDPUtils.intify((char) packet.getShort()) == 1;
			width = IRCPUDPUtils.intify((char) packet.getShort());
			if(width != AndroidCameraPacketHandler.this.width) {
				throw new Error("Expected packets of width:" + AndroidCameraPacketHandler.this.width + ", got ones of width " + width + ", change my constructor args!");
			}
			if(this.color) {
				// The payload is length minus 8 bytes; greyscale uses one byte per pixel, colour
				// one and a half. Example: length 3848 and width 320 give 3840/320 = 12 lines
				// grey, and 12*2/3 = 8 lines colour.
				linesInThisSubPacket = (length - 8)/this.width * 2 / 3;
			} else {
				linesInThisSubPacket = (length - 8)/this.width;
			}
		}

		@Override
		public void toRGBBuffer(FrameBuffer rgbaBuffer,	FloatBufferImage dataBuffer) {
			int bbSize = this.width * this.linesInThisSubPacket * 4;
			// Scratch RGBA buffer, four bytes per pixel, reused across packets and reallocated
			// only when too small.
			if(bb == null || bb.capacity() < bbSize) {
				bb = ByteBuffer.allocate(bbSize);
			}
			bb.position(0);
			//unpack the data from the byte buffer...
			if(!this.color) {
				for(int i = 0; i < bbSize / 4; i++) {
					byte b = this.packet.get();
					bb.put(b);
					bb.put(b);
					bb.put(b);
					bb.put((byte) 0xFF);//alpha
				}
			} else {
				AndroidCamera.yuvToRGBA(this.bb, this.packet, width, 2);
			}
			int i = 0;
			bb.position(0);
			while(i < bbSize / 4) {
				// Pixel i lands at column i % width on row startingLineNumber + i / width, and its
				// fourth byte, alpha, is skipped. Example: width 320, start 16 and i 325 give (5,
				// 17).
				int color = FrameBuffer.colour(bb.get(), bb.get(), bb.get());
				bb.get();
				rgbaBuffer.set(i % this.width, this.startingLineNumber + i / this.width, color);
				i += 1;
			}
		}
		//no code rejection in here yet...
		@Override
		public void checkOffLines(boolean lines[]) {
			// lines must hold at least startingLineNumber + linesInThisSubPacket entries.
			for(int i = 0; i < linesInThisSubPacket; i++) {
				lines[startingLineNumber + i] = true;
			}
		}
	}
}
