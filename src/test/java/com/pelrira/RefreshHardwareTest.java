/*
 * Checks the byte frames built by RefreshHardware against reference computations written here: a
 * bitwise CRC and a byte sum. They are compared with fixed command, start, version and restart
 * frames, and with the 528-byte pages cut from a firmware file on external storage.
 */
package com.pelrira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;

import com.pelrira.Bluetooth.RefreshHardware;

/** The frames the firmware update writes to the collar. */
@RunWith(RobolectricTestRunner.class)
public class RefreshHardwareTest {

	// CRC-16/MODBUS bit by bit (reflected 0xA001, start 0xFFFF)
	static int crc(byte[] b, int from, int to) {
		// Covers b[from] up to b[to - 1]. The frames store the 16-bit result low byte first.
		int c = 0xFFFF;
		for (int i = from; i < to; i++) {
			c ^= b[i] & 0xFF;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? (c >>> 1) ^ 0xA001 : c >>> 1;
			}
		}
		return c;
	}

	static int sum(byte[] b, int to) {
		int s = 0;
		for (int i = 0; i < to; i++) {
			// Signed bytes can be summed as they are, because the low eight bits of the total
			// match those of the unsigned sum. For example, 0x88 (-120) plus 1 gives -119, and
			// -119 & 0xFF is 0x89.
			s += b[i];
		}
		return s & 0xFF;
	}

	@Test
	public void commandFramesCarryCrcOfBytes3to6AndSumOfBytes0to13() {
		// 0x4B37 is the standard CRC-16/MODBUS check value over the ASCII digits 1 to 9. It ties
		// calcCrc16 to the same algorithm as crc above.
		assertEquals(0x4B37, RefreshHardware.calcCrc16("123456789".getBytes(), 0, 9));
		for (byte type : new byte[] { 3, 5, 7 }) {
			byte[] f = RefreshHardware.sendCommend(type);
			int crc = crc(f, 3, 7);
			assertArrayEquals(new byte[] { (byte) 0x88, 1, (byte) 0xFF, 6, 0, (byte) 0x80, type, (byte) crc, (byte) (crc >> 8),
					0, 0, 0, 0, 0, (byte) sum(f, 14) }, f);
		}
		assertArrayEquals(RefreshHardware.sendCommend((byte) 5), RefreshHardware.clearHardware());
		byte[] start = RefreshHardware.sendStart(0x101);
		assertEquals(1, start[1]);
		assertEquals(1, start[6]);
		assertEquals(sum(start, 14), start[14] & 0xFF);
		// The version frame's last byte is the sum of the others: 0x11 + 0x31 + 0x32 + 0x33 =
		// 0xA7.
		assertArrayEquals(new byte[] { 0x11, 0x31, 0x32, 0x33, (byte) 0xA7 }, RefreshHardware.sendVersion(1, 2, 3));
		assertEquals(2, RefreshHardware.restartToHardware()[14]);
	}

	@Test
	public void pageFramesHold512BytesOfTheFileWithTheirCrc() throws Exception {
		byte[] file = new byte[1000];
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) (i * 13);
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "Linki/motion");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "dunken.bin"));
		out.write(file);
		out.close();
		RefreshHardware.initdata("dunken.bin");
		// 1000 bytes in 512-byte pages gives two pages, the second holding 488 bytes.
		assertEquals(2, RefreshHardware.bigCount);

		byte[] page = RefreshHardware.getTheBigPageData(1);
		assertEquals(528, page.length);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0x87, 0, (byte) 0x81, 5, 0, 2, 0 }, Arrays.copyOf(page, 8));
		// Page 1 carries file bytes 512 to 999 at offsets 8 to 495. The CRC then covers offsets 1
		// to 519, skipping the first byte, and is stored low byte first at 520.
		assertArrayEquals(Arrays.copyOfRange(file, 512, 1000), Arrays.copyOfRange(page, 8, 496));
		// past the end of the file: zeros
		assertArrayEquals(new byte[24], Arrays.copyOfRange(page, 496, 520));
		int crc = crc(page, 1, 520);
		assertEquals((byte) crc, page[520]);
		assertEquals((byte) (crc >> 8), page[521]);
		assertArrayEquals(new byte[6], Arrays.copyOfRange(page, 522, 528));
		assertArrayEquals(Arrays.copyOf(file, 512), Arrays.copyOfRange(RefreshHardware.getTheBigPageData(0), 8, 520));
	}
}
