package com.ixvano.android.ocsplib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTPのレスポンスから、レスポンスヘッダー、ボディを抜き出して返します。
 *
 */
class HttpResponseParser {

  private static final int BUFFER_SIZE = 8 * 1024;

  private static final String HEADER_CONTENT_LENGTH    = "content-length";
  private static final String HEADER_TRANSFER_ENCODING = "transfer-encoding";
  private static final String HEADER_LOCATION          = "location";

  /**
   * Header names may contain only printable ASCII. DOTALL lets the value span any remaining
   * characters.
   */
  private final static Pattern HEADER_LINE_PATTERN = Pattern.compile(
      "^([\\x20-\\x7E]*?):[\t ]*(.*)", Pattern.DOTALL);
  private final static Pattern STATUS_LINE_PATTERN = Pattern.compile(
      "^([\\x20-\\x7E]*?) (\\d{3}) (.*)", Pattern.DOTALL);
  private final static Pattern CHUNK_SIZE_PATTERN = Pattern.compile("^([0-9a-fA-F]*)(.*)",
      Pattern.DOTALL);

  private final SocketInputStream input;

  private String                   statusLine = null;
  private int                      statusCode = -1;
  private byte[]                   body       = new byte[0];
  private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

  /**
   * {@link InputStream}からレスポンスを読み込むインスタンスを生成します。
   *
   * @param input {@link InputStream}
   */
  HttpResponseParser(@NonNull SocketInputStream input) {
    this.input = input;
    parse();
  }

  /**
   * All parsing happens inside the constructor. An IOException leaves whatever fields were already
   * filled, so a failed read can still produce status -1 and an empty body.
   */
  private void parse() {
    try {
      statusLine = readLine();
      statusCode = parseStatusCode(statusLine);

      headers.putAll(readHeaders());

      final String contentLength = headers.get(HEADER_CONTENT_LENGTH);
      // Content-Length takes precedence over Transfer-Encoding. A non-numeric value throws
      // NumberFormatException, which is not caught here.
      if (contentLength != null && !"".equals(contentLength)) {
        final int length = Integer.parseInt(contentLength);
        if (length > 0) {
          body = readFixedBody(length);
        }
      } else {
        final String transferEncoding = headers.get(HEADER_TRANSFER_ENCODING);
        if (transferEncoding != null &&
            "chunked".equals(transferEncoding.toLowerCase())) {
          body = readChunkedBody();
        }
      }
    } catch (IOException ex) {
      OcspLog.debug(OcspLog.withThreadName(ex.toString()));
    } finally {
      try {
        if (input != null) {
          input.close();
        }
      } catch (IOException ex) {
        // ignore
      }
    }
  }

  private int readBytes(byte[] bytes) throws IOException {
    return input.read(bytes);
  }

  private int readBytesRange(byte[] bytes, int offset, int length) throws IOException {
    return input.read(bytes, offset, length);
  }

  /**
   * Only CRLF ends a line; a bare LF is kept. Bytes are widened one to one into chars, so the text
   * is effectively Latin-1.
   */
  private String readLine() throws IOException {
    final StringBuilder builder = new StringBuilder();

    int c = -1;
    while (true) {
      c = input.read();
      if (c == '\n' && builder.length() > 0 && builder.charAt(builder.length() - 1) == '\r') {
        builder.deleteCharAt(builder.length() - 1);
        break;
      } else if (c == -1) {
        break;
      } else {
        builder.append((char) c);
      }
    }

    return builder.toString();
  }

  private byte[] readChunkedBody() throws IOException {
    final ByteArrayOutputStream result = new ByteArrayOutputStream();

    byte[] readBuffer = new byte[BUFFER_SIZE];
    int size = -1;
    int total = 0;
    int read = 0;
    while (true) {
      final String line = readLine();
      // An empty line, including one returned at end of stream, stops reading.
      if ("".equals(line)) {
        break;
      }

      final Matcher matcher = CHUNK_SIZE_PATTERN.matcher(line);
      if (!matcher.find()) {
        continue;
      }
      // Any chunk extension after the hex size is ignored. An empty size string throws
      // NumberFormatException.
      size = Integer.parseInt(matcher.group(1), 16);
      if (size <= 0) {
        // 終端チャンク（size=0）で読み込みを終える
        break;
      }

      total = 0;
      read = 0;
      while (total < size) {
        final int partSize = size - total;
        // Reads no more than the rest of the chunk, so the trailing CRLF is left in the stream for
        // the readLine after this loop.
        read = readBytesRange(readBuffer, 0, partSize);
        if (read < 0) {
          throw new IOException("Connection closed in the middle of a chunk.");
        }
        total += read;
        result.write(readBuffer, 0, read);
      }
      readLine();
    }

    input.close();

    return result.toByteArray();
  }

  private byte[] readFixedBody(int length) throws IOException {
    final ByteArrayOutputStream result = new ByteArrayOutputStream();

    byte[] readBuffer = new byte[BUFFER_SIZE];
    while (true) {
      int read = readBytes(readBuffer);
      if (read >= 0) {
        result.write(readBuffer, 0, read);

        // Stops once exactly length bytes are collected. A short body ends at end of stream with
        // fewer bytes.
        if (length == result.size()) {
          break;
        }
      } else {
        break;
      }
    }

    return result.toByteArray();
  }

  private Map<String, String> readHeaders() throws IOException {
    final Map<String, String> result = new LinkedHashMap<String, String>();

    while (true) {
      final String line = readLine();
      if (line.length() == 0) {
        break;
      }
      final Matcher matcher = HEADER_LINE_PATTERN.matcher(line);
      if (matcher.find()) {
        // Names are lower-cased so lookups ignore case. For a repeated header, the last value
        // wins.
        result.put(matcher.group(1).toLowerCase(), matcher.group(2));
      }
    }
    return result;
  }

  private int parseStatusCode(@NonNull String statusLine) throws NumberFormatException {
    if (statusLine == null) {
      return -1;
    }
    final Matcher matcher = STATUS_LINE_PATTERN.matcher(statusLine);
    if (matcher.find()) {
      final String protocol = matcher.group(1).toUpperCase();
      if (!protocol.startsWith("HTTP/1.")) {
        return -1;
      }
      return Integer.valueOf(matcher.group(2));
    }
    return -1;
  }

  /**
   * レスポンスの本体を取得します。
   *
   * @return レスポンスの本体
   */
  byte[] getBody() {
    return body;
  }

  /**
   * リダイレクトの場合、行先のロケーションを取得します。<BR/>
   * それ以外の場合やロケーション情報を読み込めなかった場合は{@code null}を返却します。
   *
   * @return リダイレクト先のURL
   */
  @Nullable String getLocation() {
    return headers.get(HEADER_LOCATION);
  }

  /**
   * ステータスコードを取得します。
   *
   * @return ステータスコード
   */
  int getStatusCode() {
    return statusCode;
  }

  /**
   * ステータス行を取得します。
   *
   * @return ステータス行。
   */
  String getStatusLine() {
    return statusLine;
  }

}
