/*
 * Stream helpers: copy moves input to output in bufferSize chunks, readBytes collects a whole
 * stream into memory through copy, and readFully fills a buffer until it is full or the stream
 * ends.
 */
package util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class IoUtils
{
	public static int bufferSize = 1024 * 4;// 4k

	public static void copy(InputStream input, OutputStream output) throws IOException
	{
		byte[] buffer = new byte[bufferSize];

		int count = 0;
		while ((count = input.read(buffer, 0, buffer.length)) >= 0)
		{
			output.write(buffer, 0, count);
		}
	}

	public static int readFully(InputStream input, byte[] buffer) throws IOException
	{
		return readFullyInto(input, buffer, 0, buffer.length);
	}

	public static byte[] readBytes(InputStream input) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(input, bos);

		return bos.toByteArray();
	}

	public static int readFullyInto(InputStream input, byte[] b, int offset, int length) throws IOException
	{
		int count = 0;

		// A read may return fewer bytes than asked, so the loop continues; with length 10 and a
		// 6-byte stream it returns 6.
		while (count < length)
		{
			int n = input.read(b, offset + count, length - count);

			if (n < 0)
			{
				break;
			}

			count += n;
		}

		return count;
	}
}
