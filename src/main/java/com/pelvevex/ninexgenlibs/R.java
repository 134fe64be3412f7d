package com.pelvevex.ninexgenlibs;

public final class R {
  private R() {}

  public static final class color {
    public static final int Red_bg=0x7f050000;

    public static final int black=0x7f050022;

    public static final int black_gray=0x7f050023;

    public static final int black_total=0x7f050024;

    public static final int black_transparent=0x7f050025;

    public static final int blue=0x7f050026;

    public static final int blue_green=0x7f050027;

    public static final int blue_green_dark=0x7f050028;

    public static final int blue_light_text=0x7f050029;

    public static final int blue_text=0x7f05002a;

    public static final int dark_green=0x7f05004a;

    public static final int gray=0x7f050079;

    public static final int gray_light=0x7f05007a;

    public static final int gray_light_text=0x7f05007b;

    public static final int gray_line=0x7f05007c;

    public static final int gray_select=0x7f05007d;

    public static final int gray_text=0x7f05007e;

    public static final int gray_transparent=0x7f05007f;

    public static final int green=0x7f050080;

    public static final int organge=0x7f0502f6;

    public static final int pink=0x7f0502f7;

    public static final int red_light_text=0x7f050301;

    public static final int red_text=0x7f050302;

    public static final int transparent=0x7f050311;

    public static final int white=0x7f050312;

    public static final int white_blue_transparent=0x7f050313;

    public static final int white_transparent=0x7f050314;

    public static final int yellow=0x7f050315;

    private color() {}
  }

  public static final class dimen {
    public static final int margin_panding_bold_line=0x7f060209;

    public static final int margin_panding_extra=0x7f06020a;

    public static final int margin_panding_large=0x7f06020b;

    public static final int margin_panding_line=0x7f06020c;

    public static final int margin_panding_medium=0x7f06020d;

    public static final int margin_panding_medium_large=0x7f06020e;

    public static final int margin_panding_mega=0x7f06020f;

    public static final int margin_panding_normal=0x7f060210;

    public static final int margin_panding_small=0x7f060211;

    public static final int margin_panding_super_extra=0x7f060212;

    public static final int margin_panding_super_large=0x7f060213;

    public static final int margin_panding_super_mega=0x7f060214;

    public static final int text_size_extra=0x7f06030d;

    public static final int text_size_large=0x7f06030e;

    public static final int text_size_medium=0x7f06030f;

    public static final int text_size_mega=0x7f060310;

    public static final int text_size_normal=0x7f060311;

    public static final int text_size_small=0x7f060312;

    public static final int text_size_super_extra=0x7f060313;

    public static final int text_size_super_large=0x7f060314;

    public static final int text_size_super_mega=0x7f060315;

    public static final int width_height_extra=0x7f06031e;

    public static final int width_height_large=0x7f06031f;

    public static final int width_height_maxi=0x7f060320;

    public static final int width_height_medium=0x7f060321;

    public static final int width_height_medium_large=0x7f060322;

    public static final int width_height_mega=0x7f060323;

    public static final int width_height_mega_extra=0x7f060324;

    public static final int width_height_midle_small_negative=0x7f060325;

    public static final int width_height_normal=0x7f060326;

    public static final int width_height_normal_medium=0x7f060327;

    public static final int width_height_small=0x7f060328;

    public static final int width_height_super_extra=0x7f060329;

    public static final int width_height_super_large=0x7f06032a;

    public static final int width_height_super_maxi=0x7f06032b;

    public static final int width_height_super_mega=0x7f06032c;

    private dimen() {}
  }

  public static final class drawable {
    public static final int background_fill=0x7f07007b;

    public static final int border_bottom_gray=0x7f07007c;

    public static final int border_bottom_gray_white=0x7f07007d;

    public static final int border_bottom_white=0x7f07007e;

    public static final int border_corner_cycle_black=0x7f07007f;

    public static final int border_corner_cycle_white=0x7f070080;

    public static final int border_corner_gray=0x7f070081;

    public static final int border_corner_white=0x7f070082;

    public static final int border_corner_white_black_transparent=0x7f070083;

    public static final int border_corner_white_gray_transparent=0x7f070084;

    public static final int border_gray=0x7f070085;

    public static final int border_left_gray=0x7f070086;

    public static final int border_left_white=0x7f070087;

    public static final int border_right_gray=0x7f070088;

    public static final int border_right_left_white=0x7f070089;

    public static final int border_right_white=0x7f07008a;

    public static final int border_top_black_transparent=0x7f07008b;

    public static final int border_top_gray=0x7f07008c;

    public static final int border_top_gray_backgroud_white_tranparent=0x7f07008d;

    public static final int border_white=0x7f07008e;

    public static final int border_white_black_transparent=0x7f07008f;

    public static final int border_white_top_gray=0x7f070090;

    public static final int corner_black=0x7f0700ac;

    public static final int corner_black_transparent=0x7f0700ad;

    public static final int corner_cycle_black=0x7f0700ae;

    public static final int corner_cycle_blue=0x7f0700af;

    public static final int corner_cycle_blue_green=0x7f0700b0;

    public static final int corner_cycle_red=0x7f0700b1;

    public static final int corner_cycle_white=0x7f0700b2;

    public static final int corner_gray=0x7f0700b3;

    public static final int corner_right_white=0x7f0700b4;

    public static final int corner_white=0x7f0700b5;

    public static final int corner_white_tranparent=0x7f0700b6;

    public static final int custom_scroll_style=0x7f0700b7;

    public static final int cycle_black_transparent=0x7f0700b8;

    public static final int cycle_gray_transparent=0x7f0700b9;

    public static final int cycle_white=0x7f0700ba;

    public static final int gray_select=0x7f0700c2;

    public static final int gray_tranparent_select=0x7f0700c3;

    public static final int ic_arrow_down=0x7f0700c6;

    public static final int ic_arrow_up=0x7f0700c7;

    public static final int ic_ninex=0x7f0700f2;

    public static final int progress_fill=0x7f07015b;

    public static final int selector_tranparent=0x7f07015c;

    public static final int symbol=0x7f07015d;

    public static final int thumb=0x7f07015f;

    public static final int tranparent=0x7f070162;

    private drawable() {}
  }

  public static final class id {
    public static final int ImageView01=0x7f080005;

    public static final int arrow_down=0x7f08005d;

    public static final int arrow_up=0x7f08005e;

    public static final int etContent=0x7f0800ce;

    public static final int imageView1=0x7f0800fd;

    public static final int imageView2=0x7f0800fe;

    public static final int imgCMCDDialog=0x7f080104;

    public static final int imgDialog=0x7f080108;

    public static final int iv_icon=0x7f080121;

    public static final int lvCMCDContent=0x7f080136;

    public static final int llButton=0x7f080130;

    public static final int llCMCDButton=0x7f080131;

    public static final int rlCMCDCancel=0x7f0801b5;

    public static final int rlCancel=0x7f0801b6;

    public static final int rlOK=0x7f0801bb;

    public static final int rlOk=0x7f0801bc;

    public static final int rll=0x7f0801bf;

    public static final int scroller=0x7f0801d6;

    public static final int tracks=0x7f080241;

    public static final int tvAction=0x7f08024a;

    public static final int tvCMCDCancel=0x7f08024f;

    public static final int tvCMCDTitle=0x7f080250;

    public static final int tvCancel=0x7f080251;

    public static final int tvContent=0x7f080252;

    public static final int tvOK=0x7f08025d;

    public static final int tvTitle=0x7f080267;

    private id() {}
  }

  public static final class layout {
    public static final int action_item=0x7f0b001c;

    public static final int custom_edittext_dialog=0x7f0b0027;

    public static final int custom_list_dialog=0x7f0b0028;

    public static final int custom_progress_dialog=0x7f0b002a;

    public static final int custom_warning_dialog=0x7f0b002c;

    public static final int group_text=0x7f0b0048;

    public static final int popup_vertical=0x7f0b008d;

    private layout() {}
  }

  public static final class style {
    public static final int AppTheme=0x7f110009;

    public static final int CustomDialog=0x7f110120;

    public static final int CustomProgressDialog=0x7f110121;

    public static final int DialogTheme=0x7f110123;

    private style() {}
  }
}
