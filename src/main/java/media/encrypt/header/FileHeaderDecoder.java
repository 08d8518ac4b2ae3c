package media.encrypt.header;

/**
 * Turns the first bytes of a media file into the text that the player stats report as its file
 * header: lower-case hex, two digits a byte.
 */
public final class FileHeaderDecoder {

    public static String decode(byte[] header) {
        if (header == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(header.length * 2);
        for (byte b : header) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
