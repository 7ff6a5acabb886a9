package com.sytalor.writer;

/**
 * 由 AAPT 生成，勿手动编辑。
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int yc_bg = 0x7f020008;

    public static int yc_icon_bg = 0x7f020009;
  }

  public static final class drawable {
    private drawable() {}

    public static int deepseek_wordmark = 0x7f040000;

    public static int ic_launcher_background = 0x7f040007;

    public static int ic_launcher_foreground = 0x7f040008;

    public static int ic_launcher_round_foreground = 0x7f040009;

    public static int official_whale_fg = 0x7f040017;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f080000;

    public static int ic_launcher_round = 0x7f080001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f090001;

    public static int creator_afdian_item = 0x7f09000b;

    public static int creator_douyin = 0x7f09000c;

    public static int creator_github = 0x7f09000d;

    public static int creator_link_label = 0x7f09000e;

    public static int creator_name = 0x7f09000f;

    public static int creator_notice_asset = 0x7f090010;
  }

  public static final class style {
    private style() {}

    public static int Theme_SytaLor = 0x7f0a0008;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f0c0000;

    public static int data_extraction_rules = 0x7f0c0001;

    public static int file_paths = 0x7f0c0002;
  }
}
