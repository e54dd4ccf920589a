/*
 * Takes advisory locks on a companion file named after the given path plus ".lock": shared for
 * readers, exclusive for writers, over the whole range so later growth is covered. Each lock
 * method either blocks or returns null at once when another program holds an overlapping lock. A
 * returned lock keeps its stream open, because closing the channel would release the lock.
 */
package prg.innards.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FileLockingTools {

	public static FileLock getLockForReading(String filename, boolean blockUntilWeGetTheLock) throws IOException{
		File lockFile = getLockFile(filename);
		// A shared lock needs a channel opened for reading, hence an input stream here and an
		// output stream for the exclusive lock below.
		FileInputStream stream = new FileInputStream(lockFile);
		FileChannel channel = stream.getChannel();
		FileLock fileLock = null;
		if (blockUntilWeGetTheLock) {
			fileLock = channel.lock(0, Long.MAX_VALUE, true);
		} else {
			fileLock = channel.tryLock(0, Long.MAX_VALUE, true);
		}
		if (fileLock == null)
			stream.close();
		return fileLock;
		
	}
	public static FileLock getLockForWriting(String filename, boolean blockUntilWeGetTheLock) throws IOException{
		File lockFile = getLockFile(filename);
		FileOutputStream stream = new FileOutputStream(lockFile);
		FileChannel channel = stream.getChannel();
		FileLock fileLock = null;
		if (blockUntilWeGetTheLock) {
			fileLock = channel.lock(0, Long.MAX_VALUE, false);
		} else {
			fileLock = channel.tryLock(0, Long.MAX_VALUE, false);
		}
		if (fileLock == null)
			stream.close();
		return fileLock;
		
	}
	
	protected static File getLockFile(String filename) throws IOException {
		File lockFile = new File(filename + ".lock");
		lockFile.createNewFile();
		return lockFile;
	}

}
