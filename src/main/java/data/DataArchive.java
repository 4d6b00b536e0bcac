/*
 * Loads a packed archive from a classpath resource and returns its entries by name, decompressing
 * those whose header marks them as compressed. The constructor reads three big-endian ints: the
 * total size, the index size and the entry count. It passes the index bytes to parseIndex and
 * keeps the remaining bytes as one blob. lookup copies an entry's slice of the blob and runs
 * decompress only on the compressedMagic header. The magic arrays are static: the static
 * initializer sets them through cinitclone and clears nulls them, so lookup needs cinitclone to
 * have run after any clears.
 */
package data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.Static;

public final class DataArchive {
   /**
    * Header of compressed entries; bytes 0 to 2 are shared with storedMagic and only byte 3 tells
    * them apart.
    */
   private static byte[] compressedMagic;
   private static byte[] storedMagic;
   private byte[][] entryNames;
   private int[] entrySizes;
   private int[] entryOffsets;
   private byte[] blob;
   private int indexSize;
   private int entryCount;
   private int totalSize;

   static {
      Static.regClass(17);
      cinitclone();
   }

   public DataArchive() {
   }

   public DataArchive(String path) {
      try {
         InputStream stream;
         if ((stream = "o".getClass().getResourceAsStream(path)) != null) {
            try {
               // header: total size, index size, entry count; the rest after the index is the data blob
               DataInputStream input = new DataInputStream(stream);
               byte[] buffer = new byte[4];
               input.readFully(buffer);
               this.totalSize = readInt(buffer);
               input.readFully(buffer);
               this.indexSize = readInt(buffer);
               input.readFully(buffer);
               this.entryCount = readInt(buffer);
               buffer = new byte[this.indexSize];
               input.readFully(buffer);
               this.parseIndex(buffer);
               // The 12 subtracted is the three 4-byte header ints, so the blob holds exactly the
               // bytes after the index; e.g. totalSize 1000 and indexSize 88 leave a 900-byte
               // blob.
               this.blob = new byte[this.totalSize - this.indexSize - 12];
               input.readFully(this.blob);
            } catch (IOException e) {
            }
         }

         stream.close();
      } catch (Exception e) {
      }
   }

   /**
    * Skips the first byte of the trimmed name (platform default charset) when comparing, so "/abc"
    * finds the entry stored as "abc". Returns a fresh copy: decompressed if compressed, otherwise
    * the raw bytes including their 4-byte header.
    */
   public final byte[] lookup(String name) {
      byte[] nameBytes = name.trim().getBytes();
      int index = -1;

      boolean matches;
      for (int entry = 0; entry < this.entrySizes.length; entry++) {
         // the first byte of the name is not part of the stored name
         compare: {
            if (nameBytes.length - 1 == this.entryNames[entry].length) {
               int pos = 1;

               while (true) {
                  if (pos >= nameBytes.length) {
                     matches = true;
                     break compare;
                  }

                  if (nameBytes[pos] != this.entryNames[entry][pos - 1]) {
                     break;
                  }

                  pos++;
               }
            }

            matches = false;
         }

         if (matches) {
            index = entry;
            break;
         }
      }

      byte[] data = new byte[this.entrySizes[index]];
      System.arraycopy(this.blob, this.entryOffsets[index], data, 0, data.length);
      // headerState 0 means all four bytes match compressedMagic, 2 means three match and byte 3
      // equals storedMagic's, 1 means anything else.
      int headerState = 0;
      ByteArrayInputStream input = new ByteArrayInputStream(data);
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      try {
         byte[] header = new byte[4];
         input.read(header);

         for (int pos = 2; pos >= 0; pos--) {
            if (header[pos] != compressedMagic[pos]) {
               headerState = 1;
            }
         }

         if (headerState == 0 && header[3] != compressedMagic[3]) {
            if (header[3] == storedMagic[3]) {
               headerState = 2;
            } else {
               headerState = 1;
            }
         }

         // only entries with the compressedMagic header are compressed
         if (headerState == 0) {
            // The stream is already past the 4-byte header here, so decoding starts at the
            // payload; the returned count is not used.
            decompress(input, output, 0);
            data = output.toByteArray();
         }
      } catch (Exception exception) {
      }

      return data;
   }

   // LZSS-style decoder with a 4 KB ring buffer
   private static int decompress(ByteArrayInputStream input, ByteArrayOutputStream output, int mode) {
      byte[] window = new byte[4113];
      byte copyState = 0;
      int flags = 0;
      short writePos = 4078;
      int written = 0;
      int matchPos = 0;
      int copied = 0;
      int matchLength = 0;

      while (true) {
         // Copies matchLength + 1 bytes, one per pass, writing each back into the window so a
         // reference can overlap bytes it is still producing.
         if (copyState == 2 && copied <= matchLength) {
            byte value = window[matchPos + copied & 4095];
            window[writePos++] = value;
            output.write(value);
            writePos &= 4095;
            copied++;
            written++;
            continue;
         }

         // A 1 flag bit means a literal byte, a 0 bit a two-byte back-reference. OR-ing 0xFF00
         // into each fresh flag byte keeps bit 8 set for eight shifts, so a new flag byte is read
         // every eight tokens.
         if (((flags >>>= 1) & 256) == 0) {
            flags = input.read();
            if (flags == -1) {
               break;
            }
            flags |= 65280;
         }

         int first;
         if ((flags & 1) == 1) {
            first = input.read();
            if (first == -1) {
               break;
            }

            window[writePos++] = (byte)first;
            writePos &= 4095;
            output.write((byte)first);
            written++;
            copyState = 1;
         } else {
            first = input.read();
            if (first == -1) {
               break;
            }

            int second = input.read();
            if (second == -1) {
               break;
            }

            // The 12-bit window position is first plus the high nibble of second shifted up 4; the
            // copy is the low nibble + 3 bytes. Example: first 0x34, second 0x52 give position
            // 0x534 and 5 bytes.
            matchPos = first | (second & 240) << 4;
            matchLength = (second & 15) + 2;
            copied = 0;
            copyState = 2;
         }
      }

      return written == 0 ? -1 : written;
   }

   /**
    * Records end at byte 13 or the last index byte, each a 4-byte big-endian size then name bytes.
    * Offsets are running sums, so sizes 256 then 40 give offsets 0 and 256.
    */
   private void parseIndex(byte[] indexData) {
      this.entryNames = new byte[this.entryCount][];
      this.entryOffsets = new int[this.entryCount];
      this.entrySizes = new int[this.entryCount];
      int offset = 0;
      int entry = 0;
      int start = 0;

      for (int pos = 0; pos < indexData.length; pos++) {
         if (indexData[pos] == 13 || pos == indexData.length - 1) {
            int nameLength = pos - start - 4;
            if (nameLength > 0) {
               this.entrySizes[entry] = (indexData[start] & 255) << 24
                     | (indexData[start + 1] & 255) << 16
                     | (indexData[start + 2] & 255) << 8
                     | indexData[start + 3] & 255;
               this.entryOffsets[entry] = offset;
               offset += this.entrySizes[entry];
               this.entryNames[entry] = new byte[nameLength];

               for (int i = 0; i < nameLength; i++) {
                  this.entryNames[entry][i] = indexData[start + 4 + i];
               }

               start = pos + 1;
               entry++;
            }
         }
      }
   }

   private static int readInt(byte[] bytes) {
      return (bytes[0] & 255) << 24 | (bytes[1] & 255) << 16 | (bytes[2] & 255) << 8 | bytes[3] & 255;
   }

   public static void cinitclone() {
      compressedMagic = new byte[]{10, 11, 12, 33};
      storedMagic = new byte[]{10, 11, 12, 46};
   }

   public static void clears() {
      compressedMagic = null;
      storedMagic = null;
   }
}
