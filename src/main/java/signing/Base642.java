/*
 * Encodes bytes as padded Base64 text using the alphabet A–Z, a–z, 0–9, '+' and '/', and inserts
 * no line breaks. The static initializer fills ALPHABET and the reverse DECODE_TABLE when the
 * class loads, before any encode call runs. encodeString goes through encode(byte[]) to the
 * offset-based encode.
 */
package signing;

public class Base642 {
  

  private static final String LINE_SEPARATOR = System.getProperty("line.separator");
  private static final char ALPHABET[];
  private static final byte DECODE_TABLE[];


  public static char[] encode(byte data[], int offset, int length) {

    // The number of real characters before padding; output positions at or past it become '='. One
    // byte gives 2, so two letters and '==', and two bytes give 3, so one '='.
    int encode_length = (length * 4 + 2) / 3;
    
    // Rounds up to whole four-character groups, so 1 and 3 bytes both give 4 characters.
    char encode_data[] = new char[((length + 2) / 3) * 4];

    for (int d = offset, e = 0, end = offset+length; d < end; e += 4) {
      int buffer = 0;

      // Packs up to three bytes into a 24-bit buffer and shifts in zeros for missing bytes, so the
      // four 6-bit splits below still line up.
      buffer = data[d++] & 0xff;
      buffer <<= 8;
      if (d < end) {
        buffer |= data[d++] & 0xff;
      }
      buffer <<= 8;
      if (d < end) {
        buffer |= data[d++] & 0xff;
      }

      int characterNumber_3 = buffer & 0x3f;
      buffer >>= 6;
      int characterNumber_2 = buffer & 0x3f;
      buffer >>= 6;
      int characterNumber_1 = buffer & 0x3f;
      buffer >>= 6;
      int characterNumber_0 = buffer & 0x3f;

      encode_data[e] = ALPHABET[characterNumber_0];
      encode_data[e + 1] = ALPHABET[characterNumber_1];
      encode_data[e + 2] = ((e + 2) < encode_length) ? ALPHABET[characterNumber_2]
          : '=';
      encode_data[e + 3] = ((e + 3) < encode_length) ? ALPHABET[characterNumber_3]
          : '=';
    }

    return encode_data;
  }

  public static char[] encode(byte data[]) {
    return encode(data, 0, data.length);
  }
  
  public static String encodeString(String items) {
    // getBytes uses the platform default charset, so non-ASCII text encodes to whatever bytes that
    // charset produces.
    return new String(encode(items.getBytes()));
  }


  
  
 

  static {

    /* initialize alphabet */
    int i, n = 0;
    ALPHABET = new char[64];
    for (i = 'A'; i <= 'Z'; i++) {
      ALPHABET[n++] = (char) i;
    }
    for (i = 'a'; i <= 'z'; i++) {
      ALPHABET[n++] = (char) i;
    }
    for (i = '0'; i <= '9'; i++) {
      ALPHABET[n++] = (char) i;
    }
    ALPHABET[n++] = '+'; // index 62
    ALPHABET[n++] = '/'; // index 63

    /* initialize decode table */
    
    DECODE_TABLE = new byte[128];
    for (i = 0; i < DECODE_TABLE.length; i++) {
      // 0xff marks characters outside the alphabet, and the 128 slots cover every alphabet
      // character.
      DECODE_TABLE[i] = (byte) 0xff; 
    }
    for (int index = 0; index < ALPHABET.length; index++) {
      DECODE_TABLE[ALPHABET[index]] = (byte) index; 
    }

  }
}
