/*
 * Keeps process-wide settings as mutable static fields with defaults: image and frame sizes, sound
 * and vibration flags, a mode, a carrier id, feature switches and server addresses.
 * convertResourceName rewrites resource extensions for the platform. initUrls fills the address
 * fields, deriving most of them from the directory part of one fixed archive address.
 */
package ralrarex.settings;

import ralrarex.android.util.LocaleUtil;
import ralrarex.android.util.StringUtil;

/**
 * ゲームの設定と接続先URLを管理するクラス。
 */
public final class GameConfig {

  /** 画像サイズ */
  public static int bannerWidth = 240, bannerHeight = 240;

  /** 実際の画面ｻｲｽﾞ */
  public static int frameWidth = 240, frameHeight = 240;

  public static long lastSync = 0;

  public static boolean sound = false;
  public static boolean vibrate = true;

  /** モード */
  public static int mode = 1;

  /** キャリアＩＤ */
  public static String carrierId = "NULLGWDOCOMO";

  public static boolean online = false;

  public static boolean debug = true;

  public static boolean cache = true;

  public static boolean secure = false;

  public static boolean logging = false;

  public static boolean network = true;

  public static long lastUpdate;

  public static int version;

  public static boolean trial = false;

  public static boolean preview = false;

  public static boolean extraEnabled = true;

  public static String registUrl;

  public static String rankingUrl;

  public static String registScoreUrl;

  public static String getScoreUrl;

  public static String jarUrl;

  public static String resourceUrl;

  public static String helpUrl;

  public static String saveUrl;

  /**
   * リソース名の拡張子をAndroid用に変換する。
   */
  public static String convertResourceName (String name) {
    // The .gif replacement runs first and the .mld replacement is applied to its result.
    return StringUtil.replace (StringUtil.replace (name, ".gif", ".png"), ".mld", ".ogg");
  }

  public static void initUrls () {
    String jar = "fukuya_android_enL";

    int idx = jar.indexOf ('_');
    if (idx != -1) {
      jar = jar.substring (0, idx);
    }

    jarUrl = ("http://games.example/dist/gm69/fukuya_android_enL.jar");
    String url = "http://games.example/dist/gm69/fukuya_android_enL.jar";

    // base keeps everything up to and including the last slash, which drops the archive's file
    // name.
    String base = url.substring (0, url.lastIndexOf ('/') + 1);

    // ホスト部分
    String prefix = base.substring (0, base.indexOf ("/", 7)) + "/";

    // prefix is reassigned to base, so the registration, ranking and score addresses all share
    // base's directory.
    prefix = "" + base;
    registUrl = prefix + "regist.php?uid=1&sid=PL91&pid=69";
    rankingUrl = prefix + "ranking.php?uid=1&sid=PL91&pid=69";
    registScoreUrl = prefix + "regist_score.php?uid=1&sid=PL91&pid=69";
    getScoreUrl = prefix + "get_score.php?uid=1&sid=PL91&pid=69";
    // resourceUrl and saveUrl also build on base. helpUrl alone is picked by LocaleUtil.isJapanese
    // between two fixed addresses.
    resourceUrl = base + "903/";
    helpUrl = (LocaleUtil.isJapanese ( ) ? "http://games.example/android/?pid=69&from=on50" : "http://games.example/android/en/?pid=69&from=on50");
    saveUrl = base + "save.php?uid=1&sid=PL91&pid=69";
    jarUrl = ("http://games.example/dist/gm69/fukuya_android_enL.jar");
  }
}
