package com.ixvano.android.ocsplib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.bouncycastle.util.encoders.Hex;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * OCSPレスポンスをキャッシングするためのクラスです。
 *
 */
class OcspCache {

  /**
   * 証明書の状態：有効
   */
  final static int STATUS_GOOD = 0;

  /**
   * 証明書の状態：失効
   */
  final static int STATUS_REVOKED = 1;

  /**
   * 証明書の状態: 不明
   */
  final static int STATUS_UNKNOWN = 2;

  /**
   * One week is 604,800,000 ms, which still fits in an int; the sum in storeResponse is computed
   * in long because currentMillis is long.
   */
  private static final int ONE_WEEK_MILLIS      = 1000 * 60 * 60 * 24 * 7;
  private static final int MAX_CACHE_FILES      = 100;
  private static final int TRIM_TARGET          = 50;
  private static final String SEPARATOR         = "_";
  /**
   * Splits on both '.' and '_' so the extension and the underscore inside the cache key become
   * separate tokens; with a key of hash_serial, tokens 2, 3 and 4 are status, start and end.
   */
  private static final String SEPARATOR_REGEX   = "[\\._]";
  private static final int INDEX_STATUS         = 2;
  private static final int INDEX_START          = 3;
  private static final int INDEX_END            = 4;
  private static final String EXTENSION         = ".ocsp";

  private static final Object LOCK = new Object();

  private static final FilenameFilter OCSP_FILTER = new FilenameFilter() {
    @Override
    public boolean accept(@NonNull File dir, @NonNull String name) {
      return name.endsWith(OcspCache.EXTENSION);
    }
  };

  private static File currentCacheDir;

  private static class CacheFileName {
    private final int status;
    private final long startTime;
    private final long endTime;

    /**
     * キャッシュファイル名をパースしてインスタンスを生成します。
     *
     * @param fileName キャッシュファイル名
     */
    public CacheFileName(@NonNull String fileName) {
      // Throws NumberFormatException or ArrayIndexOutOfBoundsException if a name in the cache
      // directory does not follow the key_status_start_end.ocsp layout.
      final String[] tokens = fileName.split(SEPARATOR_REGEX);
      status = Integer.parseInt(tokens[OcspCache.INDEX_STATUS]);
      startTime = Long.parseLong(tokens[OcspCache.INDEX_START]);
      endTime = Long.parseLong(tokens[OcspCache.INDEX_END]);
    }

    /**
     * キャッシュ保存期間終了時刻を取得します。
     *
     * @return キャッシュ保存期間終了時刻。
     */
    public long getEndTime() {
      return endTime;
    }

    /**
     * 証明書の状態を取得します。
     *
     * @return 証明書の状態。
     */
    public int getStatus() {
      return status;
    }

    /**
     * キャッシュ保存期間開始時刻を取得します。
     *
     * @return キャッシュ保存期間開始時刻。
     */
    public long getStartTime() {
      return startTime;
    }
  }

  /**
   * Sorts files by end time, latest first, so index 0 is the entry that stays valid longest.
   */
  private static class ExpiryComparator implements Comparator<File>, Serializable {

    @Override
    public int compare(File f1, File f2) {
      if (f1 == null || f2 == null) {
        return 0;
      }
      final CacheFileName f1Name = new CacheFileName(f1.getName());
      final CacheFileName f2Name = new CacheFileName(f2.getName());
      // The long difference is reduced to its sign before the int cast, so a large gap cannot
      // overflow into the wrong order.
      return (int) Math.signum(f2Name.getEndTime() - f1Name.getEndTime());
    }
  }

  private static class ModifiedTimeComparator implements Comparator<File>, Serializable {

    @Override
    public int compare(File f1, File f2) {
      if (f1 == null || f2 == null) {
        return 0;
      }
      // Newest modification time first; trimCache keeps the head of this order, so recently read
      // entries survive.
      return (int) Math.signum(f2.lastModified() - f1.lastModified());
    }
  }

  /**
   * OCSPレスポンスのステータスをキャッシングします。
   *
   * @param cacheKey 証明書IDを表す文字列
   * @param status 証明書の状態。{@link #STATUS_GOOD},{@link #STATUS_REVOKED},{@link #STATUS_UNKNOWN}のいずれか。
   * @param start 保存期間開始時間
   * @param end 保存期間終了時間
   */
  static void storeResponse(@Nullable String cacheKey, int status, @NonNull Date start,
                            @Nullable Date end) {
    // A null key comes from computeCacheKey failing; nothing is cached in that case.
    if (cacheKey == null) {
      return;
    }

    final long currentMillis = System.currentTimeMillis();
    // Rejects a response whose validity window does not contain the current time.
    if (currentMillis < start.getTime() || (end != null && currentMillis > end.getTime())) {
      OcspLog.error(OcspLog.withThreadName("invalid time period."));
      return;
    }

    // A response without an end time is never cached, because no expiry could be written into the
    // file name.
    if (end == null) {
      return;
    }

    // The stored end is capped at one week from now. For example, if now is 1,000 and the response
    // ends at 2,000,000,000, the name holds 1,000 + 604,800,000.
    final long newEndTime = currentMillis + ONE_WEEK_MILLIS;
    final StringBuilder builder = new StringBuilder(cacheKey);
    builder.append(SEPARATOR);
    builder.append(String.valueOf(status));
    builder.append(SEPARATOR);
    builder.append(String.valueOf(start.getTime()));
    builder.append(SEPARATOR);
    if (newEndTime < end.getTime()) {
      builder.append(String.valueOf(newEndTime));
    } else {
      builder.append(String.valueOf(end.getTime()));
    }
    builder.append(EXTENSION);
    OcspLog.debug(OcspLog.withThreadName("OCSP response was stored to cache. :" + builder
        .toString()));

    // Delete, create and trim run under one lock so that getStatus never sees two files for the
    // same key written at the same moment.
    synchronized (LOCK) {
      // Removes any earlier entry for the key so only the new status remains.
      deleteByPrefix(cacheKey);

      try {
        // The file is empty; all state is carried in its name. A NullPointerException is caught
        // for when no cache directory has been set.
        new File(getCacheDir().getPath() + "/" + builder.toString()).createNewFile();
      } catch (IOException | NullPointerException ex) {
        OcspLog.debug(OcspLog.withThreadName(ex.getMessage()));
      }

      trimCache();
    }
  }

  /**
   * キャッシュのファイルをすべて削除します。
   */
  static void clearAll() {
    synchronized (LOCK) {
      final File[] files = getCacheDir().listFiles(OCSP_FILTER);
      if (files == null) {
        return;
      }

      for (final File file : files) {
        OcspLog.debug(OcspLog.withThreadName("delete:" + file.getName()));
        file.delete();
      }
    }
  }

  /**
   * Caller must hold LOCK.
   */
  private static void deleteByPrefix(String cacheKey) {
    final File[] files = listByPrefix(cacheKey);
    if (files != null) {
      for (final File file : files) {
        OcspLog.debug(OcspLog.withThreadName("delete:" + file.getName()));
        file.delete();
      }
    }
  }

  /**
   * 証明書のキャッシュIDを計算します。
   *
   * @param certificate 証明書
   * @return 証明書のキャッシュID
   */
  static String computeCacheKey(X509Certificate certificate) {
    try {
      final MessageDigest md = MessageDigest.getInstance("SHA-256");
      md.update(certificate.getIssuerX500Principal().getName().getBytes("UTF-8"));
      // The key is the hex SHA-256 of the issuer name, then the serial number in hex. Returns null
      // if hashing or encoding fails.
      return Hex.toHexString(md.digest()) + "_" + certificate.getSerialNumber().toString(16);
    } catch (NoSuchAlgorithmException ex) {
      OcspLog.debug(OcspLog.withThreadName(ex.getMessage()));
    } catch (UnsupportedEncodingException ex) {
      OcspLog.debug(OcspLog.withThreadName(ex.getMessage()));
    }
    return null;
  }

  /**
   * Caller must hold LOCK. When several files share the prefix, every file except the one with the
   * latest end time is deleted as a side effect.
   */
  private static File findLatest(String cacheKey) {
    final File[] files = listByPrefix(cacheKey);
    if (files == null) {
      return null;
    }
    switch (files.length) {
    case 0:
      return null;
    case 1:
      return files[0];
    default:
      final List<File> fileList = Arrays.asList(files);
      Collections.sort(fileList, new ExpiryComparator());
      for (int i = 1; i < fileList.size(); ++i) {
        OcspLog.debug(OcspLog.withThreadName("delete:" + fileList.get(i).getName()));
        fileList.get(i).delete();
      }
      return fileList.get(0);
    }
  }

  /**
   * Matches the key followed by the separator, so a key that is a prefix of another key does not
   * match that other key's files.
   */
  private static File[] listByPrefix(@NonNull final String prefix) {
    FilenameFilter filter = new FilenameFilter() {
      public boolean accept(@NonNull File dir, @NonNull String name) {
        return name.startsWith(prefix + SEPARATOR);
      }
    };

    return getCacheDir().listFiles(filter);
  }

  static void setCacheDir(File dir) {
    currentCacheDir = dir;
  }

  private static File getCacheDir() {
    return currentCacheDir;
  }

  /**
   * キャッシュを使用する準備ができているかを返却します。
   *
   * @return キャッシュを使用する準備ができている場合は{@code true}を、それ以外の場合は{@code false}を返却します。
   */
  static boolean isCacheReady() {
    return getCacheDir() != null && getCacheDir().exists();
  }

  /**
   * Runs only when there are more than 100 files, and then keeps the 50 most recently modified.
   * Caller must hold LOCK.
   */
  private static void trimCache() {
    final File[] files = getCacheDir().listFiles(OCSP_FILTER);
    if (files == null) {
      return;
    }
    if (files.length > MAX_CACHE_FILES) {
      final List<File> fileList = Arrays.asList(files);
      Collections.sort(fileList, new ModifiedTimeComparator());
      for (int i = TRIM_TARGET; i < fileList.size(); ++i) {
        OcspLog.debug(OcspLog.withThreadName("trim:" + fileList.get(i).getName()));
        fileList.get(i).delete();
      }
    }
  }

  /**
   * OCSPレスポンスからステータスを取得します。<br/>
   * ステータスがキャッシングされていない場合は{@link #STATUS_UNKNOWN}を返却します。
   *
   * @param cacheKey 証明書IDを表す文字列
   * @return 証明書の状態。{@link #STATUS_GOOD},{@link #STATUS_REVOKED},{@link #STATUS_UNKNOWN}のいずれか。
   */
  static int getStatus(@NonNull String cacheKey) {
    synchronized (LOCK) {
      OcspLog.debug(OcspLog.withThreadName("get status. key = " + cacheKey));
      final File target = findLatest(cacheKey);
      if (target != null) {
        OcspLog.debug(OcspLog.withThreadName("response was stored cache."));

        final CacheFileName cacheFileName = new CacheFileName(target.getName());

        final long currentTime = System.currentTimeMillis();

        // Outside the stored window the entry is deleted and treated as not cached.
        if (currentTime <= cacheFileName.getStartTime() ||
            currentTime >= cacheFileName.getEndTime()) {
          OcspLog.debug(OcspLog.withThreadName("but, cache is invalid."));
          target.delete();
          return STATUS_UNKNOWN;
        }

        // Touching the file marks it as recently used, which the trim order relies on.
        target.setLastModified(currentTime);
        cacheFileName.getStatus();
        return cacheFileName.getStatus();
      }

      return STATUS_UNKNOWN;
    }
  }


}
