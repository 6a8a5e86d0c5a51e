package app.resources;

/**
 * Generated resource ids.
 */
public final class ResourceIds {

  /**
   * This class only holds constants and is never instantiated.
   */
  private ResourceIds() {}

  /**
   * Every id here has type byte 0x05. The base is 0x7f050000 = 2131034112, so integer_7f050021 is
   * 2131034112 + 0x21 (33) = 2131034145.
   */
  public static final class IntegerIds {
    private IntegerIds() {}

    /**
     * These fields are static but not final, so they are not compile-time constants. Callers read
     * them at run time instead of inlining them, and Java does not accept them as switch case
     * labels.
     */
    public static int integer_7f050021 = 2131034145;
    public static int integer_7f050022 = 2131034146;
    public static int integer_7f050023 = 2131034147;
    public static int integer_7f05002e = 2131034158;
    public static int integer_7f050070 = 2131034224;
    public static int integer_7f050071 = 2131034225;
    public static int integer_7f050072 = 2131034226;
    public static int integer_7f050075 = 2131034229;
    public static int integer_7f0500d6 = 2131034326;
    public static int integer_7f0500d7 = 2131034327;
    public static int integer_7f0500e6 = 2131034342;
    public static int integer_7f0500e7 = 2131034343;
    public static int integer_7f0500e8 = 2131034344;
    public static int integer_7f0500eb = 2131034347;
    public static int integer_7f0500ec = 2131034348;
    public static int toolbarBackground = resources.R.color.toolbarBackground;
  }

  /**
   * Every id here has type byte 0x07, with base 0x7f070000 = 2131165184. For example,
   * button_height is 2131165184 + 87 = 2131165271, which is 0x7f070057.
   */
  public static final class DimenIds {
    private DimenIds() {}

    /**
     * Entries 0x57 through 0x8e are consecutive. A gap in the values, such as 0x8e to 0x97, means
     * no field is declared for those entries. It does not mean the numbering is off.
     */
    public static int button_height = 2131165271;
    public static int dimen_7f070058 = 2131165272;
    public static int the_on_off_height = 2131165273;
    public static int the_on_off_width = 2131165274;
    public static int default_min = 2131165275;
    public static int card_height = 2131165276;
    public static int dimen_7f07005d = 2131165277;
    public static int dialog_content_width = 2131165278;
    public static int elevation_none = 2131165279;
    public static int action_bar_icon_size = 2131165280;
    public static int dialog_padding_side = 2131165281;
    public static int list_divider_height = 2131165282;
    public static int list_item_icon_side = 2131165283;
    public static int list_item_height = 2131165284;
    public static int list_item_padding_horizontal = 2131165285;
    public static int list_item_padding_vertical = 2131165286;
    public static int default_margin = 2131165287;
    public static int dimen_7f070068 = 2131165288;
    public static int shadow_size = 2131165289;
    public static int default_tiny_margin = 2131165290;
    public static int dimen_7f07006b = 2131165291;
    public static int menu_tile_side = 2131165292;
    public static int menu_tile_gap = 2131165293;
    public static int menu_tile_icon_margin = 2131165294;
    public static int menu_tile_text_size_min = 2131165295;
    public static int menu_tile_text_size_max = 2131165296;
    public static int text_size_body = 2131165297;
    public static int string_item_row_padding = 2131165298;
    public static int text_size_hint = 2131165299;
    public static int text_size_h2 = 2131165300;
    public static int text_size_h1 = 2131165301;
    public static int text_size_subtitle = 2131165302;
    public static int text_size_toolbar_title = 2131165303;
    public static int text_size_micro = 2131165304;
    public static int dimen_7f070079 = 2131165305;
    public static int title_size = 2131165306;
    public static int text_size_xlarge = 2131165307;
    public static int dimen_7f07007c = 2131165308;
    public static int dimen_7f07007d = 2131165309;
    public static int dimen_7f07007e = 2131165310;
    public static int dimen_7f07007f = 2131165311;
    public static int dimen_7f070080 = 2131165312;
    public static int dimen_7f070081 = 2131165313;
    public static int dimen_7f070082 = 2131165314;
    public static int dimen_7f070083 = 2131165315;
    public static int dimen_7f070084 = 2131165316;
    public static int dimen_7f070085 = 2131165317;
    public static int dimen_7f070086 = 2131165318;
    public static int dimen_7f070087 = 2131165319;
    public static int dimen_7f070088 = 2131165320;
    public static int dimen_7f070089 = 2131165321;
    public static int dimen_7f07008a = 2131165322;
    public static int dimen_7f07008b = 2131165323;
    public static int dimen_7f07008c = 2131165324;
    public static int dimen_7f07008d = 2131165325;
    public static int dimen_7f07008e = 2131165326;
    /**
     * The suffix of each name must match the hex form of its value. For example, 0x7f070097 =
     * 2131165184 + 151 = 2131165335.
     */
    public static int dimen_7f070097 = 2131165335;
    public static int dimen_7f070098 = 2131165336;
    public static int dimen_7f070099 = 2131165337;
    public static int dimen_7f07009a = 2131165338;
    public static int dimen_7f07009b = 2131165339;
    public static int dimen_7f07009c = 2131165340;
    public static int dimen_7f07009d = 2131165341;
    public static int dimen_7f07009e = 2131165342;
    public static int dimen_7f07009f = 2131165343;
    public static int dimen_7f0700b3 = 2131165363;
    public static int dimen_7f0700b4 = 2131165364;
    public static int dimen_7f0700ba = 2131165370;
    public static int dimen_7f0700bb = 2131165371;
    public static int dimen_7f0700bc = 2131165372;
    public static int dimen_7f0700bd = 2131165373;
    public static int dimen_7f0700be = 2131165374;
    public static int dimen_7f0700bf = 2131165375;
    public static int dimen_7f0700c0 = 2131165376;
    public static int dimen_7f0700c1 = 2131165377;
    public static int dimen_7f0700c2 = 2131165378;
    public static int dimen_7f0700c3 = 2131165379;
    public static int dimen_7f0700c4 = 2131165380;
    public static int dimen_7f0700c5 = 2131165381;
    public static int dimen_7f0700c6 = 2131165382;
    public static int dimen_7f0700c9 = 2131165385;
    public static int dimen_7f0700ca = 2131165386;
    public static int dimen_7f0700d1 = 2131165393;
    public static int dimen_7f0700d2 = 2131165394;
    public static int dimen_7f0700d5 = 2131165397;
    public static int dimen_7f0700d6 = 2131165398;
    public static int dimen_7f0700db = 2131165403;
    public static int dimen_7f0700dc = 2131165404;
    public static int dimen_7f0700dd = 2131165405;
    public static int dimen_7f0700de = 2131165406;
    public static int dimen_7f0700df = 2131165407;
    public static int dimen_7f0700e0 = 2131165408;
    public static int dimen_7f0700e1 = 2131165409;
    public static int dimen_7f0700e2 = 2131165410;
    public static int dimen_7f0700e3 = 2131165411;
    public static int dimen_7f0700e4 = 2131165412;
    public static int dimen_7f0700e5 = 2131165413;
    public static int dimen_7f0700f0 = 2131165424;
    public static int dimen_7f0700f1 = 2131165425;
    public static int dimen_7f0700f2 = 2131165426;
    public static int dimen_7f0700f3 = 2131165427;
    public static int dimen_7f0700f4 = 2131165428;
    public static int dimen_7f0700f5 = 2131165429;
    public static int dimen_7f07010d = 2131165453;
    public static int dimen_7f07010e = 2131165454;
    public static int dimen_7f07010f = 2131165455;
    public static int dimen_7f070110 = 2131165456;
    public static int dimen_7f070111 = 2131165457;
    public static int dimen_7f070112 = 2131165458;
    public static int dimen_7f070113 = 2131165459;
    public static int dimen_7f070114 = 2131165460;
    public static int dimen_7f070115 = 2131165461;
    public static int dimen_7f070116 = 2131165462;
    public static int dimen_7f070117 = 2131165463;
    public static int dimen_7f070118 = 2131165464;
    public static int dimen_7f070119 = 2131165465;
    public static int dimen_7f07011a = 2131165466;
    public static int dimen_7f07011b = 2131165467;
    public static int dimen_7f07011c = 2131165468;
    public static int dimen_7f07011d = 2131165469;
    public static int dimen_7f07011e = 2131165470;
    public static int dimen_7f07011f = 2131165471;
    public static int dimen_7f070120 = 2131165472;
    public static int dimen_7f070121 = 2131165473;
    public static int dimen_7f070122 = 2131165474;
    public static int dimen_7f070123 = 2131165475;
    public static int dimen_7f070124 = 2131165476;
    public static int dimen_7f070125 = 2131165477;
    public static int dimen_7f070126 = 2131165478;
    public static int dimen_7f070127 = 2131165479;
    public static int dimen_7f070128 = 2131165480;
    public static int dimen_7f070129 = 2131165481;
    public static int dimen_7f07012a = 2131165482;
    public static int dimen_7f07012b = 2131165483;
    public static int dimen_7f07012c = 2131165484;
    public static int dimen_7f07012d = 2131165485;
    public static int dimen_7f07012e = 2131165486;
    public static int dimen_7f07012f = 2131165487;
    public static int dimen_7f070130 = 2131165488;
    public static int dimen_7f070131 = 2131165489;
    public static int dimen_7f070132 = 2131165490;
    public static int dimen_7f070133 = 2131165491;
    public static int dimen_7f070134 = 2131165492;
    public static int dimen_7f070135 = 2131165493;
    public static int dimen_7f070136 = 2131165494;
    public static int dimen_7f070137 = 2131165495;
    public static int dimen_7f070138 = 2131165496;
    public static int dimen_7f070139 = 2131165497;
    public static int dimen_7f07013a = 2131165498;
    public static int dimen_7f07013b = 2131165499;
    public static int dimen_7f07013c = 2131165500;
    public static int dimen_7f07013d = 2131165501;
    public static int dimen_7f07013e = 2131165502;
    public static int dimen_7f07013f = 2131165503;
    public static int dimen_7f070140 = 2131165504;
    public static int dimen_7f070141 = 2131165505;
    public static int dimen_7f070142 = 2131165506;
    public static int dimen_7f070143 = 2131165507;
    public static int dimen_7f070144 = 2131165508;
    public static int dimen_7f070145 = 2131165509;
    public static int dimen_7f070146 = 2131165510;
    public static int dimen_7f070147 = 2131165511;
    public static int dimen_7f070148 = 2131165512;
    public static int dimen_7f070149 = 2131165513;
    public static int dimen_7f07014a = 2131165514;
    public static int dimen_7f07014b = 2131165515;
    public static int dimen_7f07014c = 2131165516;
    public static int dimen_7f07014d = 2131165517;
    public static int dimen_7f07014e = 2131165518;
    public static int dimen_7f07014f = 2131165519;
    public static int dimen_7f070150 = 2131165520;
    public static int dimen_7f070151 = 2131165521;
    public static int dimen_7f070152 = 2131165522;
    public static int dimen_7f070153 = 2131165523;
    public static int dimen_7f070154 = 2131165524;
    public static int dimen_7f070155 = 2131165525;
    public static int dimen_7f070156 = 2131165526;
    public static int dimen_7f070157 = 2131165527;
    public static int dimen_7f070158 = 2131165528;
    public static int dimen_7f070159 = 2131165529;
    public static int dimen_7f07015a = 2131165530;
    public static int dimen_7f07015b = 2131165531;
    public static int dimen_7f07015c = 2131165532;
    public static int dimen_7f07015d = 2131165533;
    public static int dimen_7f07015e = 2131165534;
    public static int dimen_7f07015f = 2131165535;
    public static int dimen_7f070160 = 2131165536;
    public static int dimen_7f070161 = 2131165537;
    public static int dimen_7f070162 = 2131165538;
    public static int dimen_7f070163 = 2131165539;
    public static int dimen_7f070164 = 2131165540;
    public static int dimen_7f070165 = 2131165541;
    public static int dimen_7f070166 = 2131165542;
    public static int dimen_7f070167 = 2131165543;
    public static int dimen_7f070168 = 2131165544;
    public static int dimen_7f070169 = 2131165545;
    public static int dimen_7f07016a = 2131165546;
    public static int dimen_7f07016b = 2131165547;
    public static int dimen_7f07016c = 2131165548;
    public static int dimen_7f07016d = 2131165549;
    public static int dimen_7f07016e = 2131165550;
    public static int dimen_7f07016f = 2131165551;
    public static int dimen_7f070170 = 2131165552;
    public static int dimen_7f070171 = 2131165553;
    public static int dimen_7f070172 = 2131165554;
    public static int dimen_7f070173 = 2131165555;
    public static int dimen_7f070174 = 2131165556;
    public static int dimen_7f070175 = 2131165557;
    public static int dimen_7f070176 = 2131165558;
    public static int dimen_7f070177 = 2131165559;
    public static int dimen_7f070178 = 2131165560;
    public static int dimen_7f070179 = 2131165561;
    public static int dimen_7f07017a = 2131165562;
    public static int dimen_7f07017b = 2131165563;
    public static int dimen_7f07017c = 2131165564;
    public static int dimen_7f07017d = 2131165565;
    public static int dimen_7f07017e = 2131165566;
    public static int dimen_7f07017f = 2131165567;
    public static int dimen_7f070180 = 2131165568;
    public static int dimen_7f070181 = 2131165569;
    public static int dimen_7f070182 = 2131165570;
    public static int dimen_7f070183 = 2131165571;
    public static int dimen_7f070184 = 2131165572;
    public static int dimen_7f070185 = 2131165573;
    public static int dimen_7f070186 = 2131165574;
    public static int dimen_7f070187 = 2131165575;
    public static int dimen_7f070188 = 2131165576;
    public static int dimen_7f070189 = 2131165577;
    public static int dimen_7f07018a = 2131165578;
    public static int dimen_7f07018b = 2131165579;
    public static int dimen_7f07018c = 2131165580;
    public static int dimen_7f07018d = 2131165581;
    public static int dimen_7f07018e = 2131165582;
    public static int dimen_7f07018f = 2131165583;
    public static int dimen_7f070190 = 2131165584;
    public static int dimen_7f070193 = 2131165587;
    public static int dimen_7f070194 = 2131165588;
    public static int dimen_7f070197 = 2131165591;
    public static int dimen_7f070198 = 2131165592;
    public static int dimen_7f070199 = 2131165593;
    public static int dimen_7f07019a = 2131165594;
    public static int numpad_0 = resources.R.drawable.numpad_0;
    public static int numpad_1 = resources.R.drawable.numpad_1;
    public static int numpad_2 = resources.R.drawable.numpad_2;
    public static int numpad_3 = resources.R.drawable.numpad_3;
    public static int numpad_4 = resources.R.drawable.numpad_4;
    public static int numpad_5 = resources.R.drawable.numpad_5;
    public static int numpad_6 = resources.R.drawable.numpad_6;
    public static int numpad_7 = resources.R.drawable.numpad_7;
    public static int numpad_8 = resources.R.drawable.numpad_8;
    public static int numpad_9 = resources.R.drawable.numpad_9;
    public static int numpad_backspace = resources.R.drawable.numpad_backspace;
    public static int numpad_done = resources.R.drawable.numpad_done;
    public static int deleteKeyNormal = resources.R.drawable.board_d_del;
    public static int deleteKeySelected = resources.R.drawable.board_click_del;
    public static int bottomRightKeyNormal = resources.R.drawable.board_d_ok;
    public static int bottomRightKeySelected = resources.R.drawable.board_click_ok;
    public static int gestureTapAnimation = resources.R.drawable.gesture_tap;
    public static int gestureDoubleTapAnimation = resources.R.drawable.gesture_double_tap;
    public static int gestureTapHoldAnimation = resources.R.drawable.gesture_tap_hold;
    public static int gesturePinchInAnimation = resources.R.drawable.gesture_pinch_in;
    public static int gesturePinchOutAnimation = resources.R.drawable.gesture_pinch_out;
    public static int gestureSwipeUpAnimation = resources.R.drawable.gesture_swipe_up;
    public static int gestureSwipeDownAnimation = resources.R.drawable.gesture_swipe_down;
    public static int gestureSwipeLeftAnimation = resources.R.drawable.gesture_swipe_left;
    public static int gestureSwipeRightAnimation = resources.R.drawable.gesture_swipe_right;
    public static int actionIconImage = resources.R.drawable.toolbar_action_icon;
    public static int menuButtonImage = resources.R.drawable.toolbar_menu_button;
    public static int menuItemBackground = resources.R.drawable.toolbar_menu_item_bg;
    public static int icon = resources.R.drawable.clear_icon;
  }

  /**
   * Every id here has type byte 0x06, with base 0x7f060000 = 2131099648. For example,
   * light_background is 2131099648 + 82 (0x52) = 2131099730.
   */
  public static final class ColorIds {
    private ColorIds() {}

    public static int light_background = 2131099730;
    public static int cardview_light_background = 2131099731;
    /**
     * The value skips entry 0x54 between the previous field and this one, so no field in this
     * class holds 2131099732.
     */
    public static int textview_hint_foreground_disabled_material_light = 2131099733;
    public static int btn_material_light = 2131099734;
    public static int white_background = 2131099735;
    public static int light_defaulttextcolor = 2131099736;
    public static int light_grey_border = 2131099737;
    public static int light_grey_stroke = 2131099738;
    public static int light_grey_background = 2131099739;
    public static int light_semi_grey = 2131099740;
    public static int light_grey_foreground = 2131099741;
    public static int color_7f06005e = 2131099742;
    public static int color_7f06005f = 2131099743;
    public static int light_default_title_text_background = 2131099744;
    public static int light_grey_elements = 2131099745;
    public static int light_hint_color = 2131099746;

    /**
     * The blank lines split the fields into runs of nearby entries. Ids are not contiguous across
     * the runs.
     */
    public static int default_title_text_background = 2131099759;
    public static int dark_grey_border = 2131099812;
    public static int dark_grey_elements = 2131099823;

    public static int app_teal = 2131100081;
    public static int divider = 2131100082;
    public static int white = 2131100083;
    public static int primary_text_alpha = 2131100084;
    public static int secondary_text_alpha = 2131100085;
    public static int text_icon = 2131100086;
    public static int textview_hint_foreground_disabled_material_dark = 2131100087;
    public static int green = 2131100088;
    public static int red = 2131100089;
    public static int amber = 2131100090;
    public static int helpFontSize = resources.R.dimen.help_font_size;
    public static int toolbarPadding = resources.R.dimen.toolbarPadding;
    public static int toolbarHeight = resources.R.dimen.toolbarHeight;
    public static int toolbarIconSize = resources.R.dimen.toolbarIconSize;
    public static int toolbarLeftIconMargin = resources.R.dimen.toolbarLeftIconMargin;
    public static int toolbarActionIconMargin = resources.R.dimen.toolbarActionIconMargin;
    public static int toolbarTitleTextSize = resources.R.dimen.toolbarTitleTextSize;
    public static int menuPopupWidth = resources.R.dimen.menuPopupWidth;
    public static int menuItemTextSize = resources.R.dimen.menuItemTextSize;
    public static int menuItemVerticalPadding = resources.R.dimen.menuItemVerticalPadding;
    public static int menuItemHorizontalPadding = resources.R.dimen.menuItemHorizontalPadding;
  }

  /**
   * Every id here has type byte 0x08, with base 0x7f080000 = 2131230720. For example, bt_expand is
   * 2131230720 + 15 = 2131230735.
   */
  public static final class DrawableIds {
    private DrawableIds() {}

    public static int bt_expand = 2131230735;
    public static int bt_collapse = 2131230736;
    /**
     * The hex suffix matches the value: 0x7f080011 = 2131230720 + 17 = 2131230737.
     */
    public static int drawable_7f080011 = 2131230737;

    public static int background_slate_grey_rect = 2131230800;

    public static int transferProgress = resources.R.id.progress_bar;
    public static int transferTitle = resources.R.id.progress_text;
    public static int progress_bar = resources.R.id.progress_bar;
    public static int progress_text = resources.R.id.progress_text;
    public static int card_background_without_elevation = 2131230804;

    public static int string_cards_background = 2131230807;
    public static int border_rect_no_fill_mglass = 2131230808;

    public static int ic_details_onsurface_24dp = 2131230816;
    public static int ic_keyboard_arrow_back_onprimary_24dp = 2131230817;
    public static int ic_expand_more_onsurface_24dp = 2131230823;
    public static int ic_arrow_backward_24dp = 2131230830;
    public static int ic_arrow_forward_24dp = 2131230831;
    public static int ic_device_devices_24dp = 2131230832;
    public static int ic_font_configs_24dp = 2131230833;
    public static int ic_iconic_key_black_24dp = 2131230834;
    public static int ic_check_onperimary_24dp = 2131230835;
    public static int date_time_picker_calendar_icon_24dp = 2131230836;
    public static int drawable_7f080075 = 2131230837;
    public static int ic_clear_onprimary_24dp = 2131230838;
    public static int ic_date_handle_onprimary_24dp = 2131230842;
    public static int ic_more_onprimary_24dp = 2131230843;
    public static int ic_arrow_forward_onsurface_24dp = 2131230844;
    public static int ic_arrow_back_onsurface_24dp = 2131230845;
    public static int ic_clear_surface_24dp = 2131230846;
    public static int drawable_7f08007f = 2131230847;
    public static int timeseries_detail_sleep_data_five_values_two_pair = 2131230848;

    public static int edittext_underline = 2131230857;
    public static int edittext_hint = 2131230858;
    public static int button_gradient = 2131230859;
    public static int primary_base_button_selector = 2131230873;
    public static int menu_tile_bg_color_selector = 2131230876;
    public static int background_gradient = 2131230878;
    public static int drawable_7f0800a1 = 2131230881;
    public static int drawable_7f0800a2 = 2131230882;
    public static int drawable_7f0800b5 = 2131230901;
    public static int favorite_selector = 2131230930;
    public static int menu_tile_drawable_selector = 2131230932;
    public static int ic_file_download_black = 2131230939;
    public static int vector_drawable_expand_more = 2131230951;
    public static int ic_pan_tool_24dp_framework_onprimary = 2131230952;
    public static int chart_divider_surface = 2131230975;
    public static int ic_error = 2131230987;
    public static int background_onsurface_rect = 2131230988;
    public static int background_onprimary_rect = 2131230989;
    public static int drawable_7f080117 = 2131230999;
    public static int shape_circle_32dp_framework_surface = 2131231000;
    public static int shape_circle_16dp_framework = 2131231001;
    public static int carousel_empty_state_background = 2131231024;
    public static int line_chart_banner = 2131231026;

    public static int blue_little_balls = 2131231075;
    public static int green_little_balls = 2131231076;
    public static int grey_balls = 2131231077;
    public static int red_balls = 2131231078;
    public static int black_balls = 2131231079;
    public static int purple_little_balls = 2131231080;
    public static int orange_little_balls = 2131231081;
    public static int translucent_balls = 2131231082;
    public static int white_little_balls = 2131231083;
    public static int yellow_little_balls = 2131231084;
    public static int big_checkerboard = 2131231085;
    public static int black_square_pattern = 2131231087;
    public static int frame_remove_button_selector = 2131231090;

    public static int balls_white_background = 2131231105;
    public static int balls_green_background = 2131231106;
    public static int balls_big_blue_background = 2131231110;
    public static int balls_big_grey_background = 2131231111;
    public static int balls_big_green_background = 2131231115;
    public static int balls_big_white_background = 2131231116;
    public static int balls_grey_background = 2131231118;
    public static int quantity_selector_plus_disabled = 2131231120;
    public static int quantity_selector_minus_enabled = 2131231121;
    public static int balls_big_orange_background = 2131231122;
    public static int quantity_selector_plus_enabled = 2131231123;
    public static int drawable_7f080195 = 2131231125;
    public static int ic_small_minus_selector = 2131231133;
    public static int quantity_selector_clear = 2131231134;
    public static int drawable_7f08019f = 2131231135;
    public static int drawable_7f0801a5 = 2131231141;
    public static int drawable_7f0801b7 = 2131231159;
    public static int drawable_7f0801b8 = 2131231160;
    public static int drawable_7f0801d3 = 2131231187;
    public static int drawable_7f0801e0 = 2131231200;

    public static int arrow_1 = 2131231215;
    public static int arrow_2 = 2131231216;
    public static int arrow_3 = 2131231221;
    public static int arrow_4 = 2131231224;
    public static int arrow_5 = 2131231225;
    public static int drawable_7f080208 = 2131231240;
    public static int arrow_7 = 2131231241;
    public static int drawable_7f08020d = 2131231245;

    public static int button_error_icon = 2131231246;
    public static int button_error_text  = 2131231247;
    public static int button_error_chevron_right = 2131231248;
    public static int arrow_up_cpn = 2131231249;
    public static int date_arrow_down = 2131231252;
    public static int ic_arrow_selector_cpn = 2131231262;
    public static int action_bar_progress_cpn = 2131231263;
    public static int action_bar_progress_disable_cpn = 2131231264;
    public static int error_icon = 2131231265;

    public static int mm_disable = 2131231266;
    public static int mm_normal = 2131231267;
    public static int mm_pressed = 2131231268;
    public static int mm_done_corners = 2131231269;

    public static int drawable_7f080226 = 2131231270;
    public static int drawable_7f080227 = 2131231271;
    public static int text_view_drawable_right_background_focus_selector_cpn = 2131231272;
    public static int arrow_down_10 = 2131231273;
    public static int drawable_7f08022a = 2131231274;
    public static int quantity_selection_background = 2131231275;
    public static int drawable_7f080230 = 2131231280;
    public static int transparent_background_view = 2131231282;
    public static int drawable_7f080233 = 2131231283;
    public static int quantity_selection_background_small = 2131231293;
    public static int positive_button = resources.R.id.positive_button;
    public static int negative_button = resources.R.id.negative_button;
    public static int dialog_title = resources.R.id.dialog_title;
    public static int message_text = resources.R.id.message_text;
    public static int message_view = resources.R.id.message_view;
    public static int message_layout = resources.R.id.message_layout;
    public static int button_layout = resources.R.id.button_layout;
    public static int title_text = resources.R.id.title_text;
    public static int content_layout = resources.R.id.content_layout;
    public static int closeButton = resources.R.id.gesture_close_button;
    public static int gestureImage = resources.R.id.gesture_image;
    public static int gestureTitleText = resources.R.id.gesture_title_text;
    public static int gestureDescriptionText = resources.R.id.gesture_description_text;
    public static int helpScrollView = resources.R.id.help_scroll_view;
    public static int helpWebView = resources.R.id.help_web_view;
    public static int toolbarContent = resources.R.id.toolbarContent;
    public static int toolbarLeftIcon = resources.R.id.toolbarLeftIcon;
    public static int toolbarActionIcon = resources.R.id.toolbarActionIcon;
    public static int toolbarTitle = resources.R.id.toolbarTitle;
    public static int toolbarMenuButton = resources.R.id.toolbarMenuButton;
    public static int text_message = resources.R.id.text_message;
    public static int button_permit = resources.R.id.button_permit;
    public static int button_deny = resources.R.id.button_deny;
    public static int messageText = resources.R.id.text_message;
    public static int okButton = resources.R.id.button_permit;
    public static int cancelButton = resources.R.id.button_deny;
    public static int optionCheck = resources.R.id.option_check;
    public static int user_action_button = resources.R.id.user_action_button;
    public static int toast_overlay = resources.R.id.toast_overlay;
    public static int messageBody = resources.R.id.message_body;
    public static int messageTime = resources.R.id.message_time;
  }

  /**
   * Every id here has type byte 0x0b, with base 0x7f0b0000 = 2131427328. For example,
   * activity_main is 2131427328 + 28 = 2131427356.
   */
  public static final class LayoutIds {
    private LayoutIds() {}

    public static int activity_main = 2131427356;
    public static int fragment_default_cpn = 2131427357;
    public static int main_layout = 2131427358;
    public static int custom_action_bar = 2131427359;
    public static int activity_settings = 2131427360;
    public static int select_active_bluetooth_device_spinner_item = 2131427362;
    public static int arrow_loader_button = 2131427363;
    public static int settings_button_layout = 2131427364;
    public static int string_item_just_text = 2131427365;
    public static int list_detail_view_content_text = 2131427366;
    /**
     * The hex suffix matches the value: 0x7f0b0027 = 2131427328 + 39 = 2131427367.
     */
    public static int layout_7f0b0027 = 2131427367;
    public static int menu_this_guy_grid_tile = 2131427368;
    public static int menu_this_guy_grid_layout = 2131427369;
    public static int transparent_background = 2131427370;

    public static int on_boarding_hint_layout = 2131427387;
    public static int edit_text_layout = 2131427388;
    public static int search_dialog_mapped_list_layout = 2131427389;
    public static int search_edittext_layout = 2131427390;
    public static int list_item_history = 2131427391;
    public static int menu_this_guy_list_layout = 2131427392;
    public static int menu_this_guy_list_item = 2131427393;
    public static int layout_7f0b0042 = 2131427394;

    public static int list_item_array_spinner = 2131427438;
    public static int list_item_two_text = 2131427445;
    public static int mapped_ap_classic_row_with_text = 2131427449;
    public static int mapped_list_catalog_view_grid = 2131427451;

    public static int on_boarding = 2131427452;
    public static int on_boarding_letters_grid = 2131427453;
    public static int on_boarding_letter_select = 2131427454;
    public static int on_boarding_with_letter = 2131427455;
    public static int timeseries_detail_detail_card_sleep_duration = 2131427456;

    public static int detail_view_with_sticky_footer = 2131427472;
    public static int custom_detail_view_debug_layout = 2131427473;
    public static int detail_card_set_with_header = 2131427474;
    public static int detail_view_header_without_floating_favorite = 2131427475;
    public static int template_grey_button = 2131427476;
    public static int message_dialog = resources.R.layout.message_dialog;
    public static int custom_dialog = resources.R.layout.custom_dialog;
    public static int activityControlGesture = resources.R.layout.activity_control_gesture;
    public static int activityFeedback = resources.R.layout.activity_feedback;
    public static int activityHelp = resources.R.layout.activity_help;
    public static int openSourceLicense = resources.R.layout.activity_open_source_license;
    public static int activity_lock = resources.R.layout.activity_lock;
    public static int activity_lock_options = resources.R.layout.activity_lock_options;
    public static int activity_wifi_permission = resources.R.layout.activity_wifi_permission;
    public static int dialog_permission = resources.R.layout.dialog_permission;
    public static int activity_user_action = resources.R.layout.activity_user_action;
    public static int lockLimit = resources.R.id.lock_limit;
    public static int chatNoticeItem = resources.R.layout.chat_notice_item;
    public static int chatBubbleRight = resources.R.layout.chat_bubble_right;
    public static int chatBubbleLeft = resources.R.layout.chat_bubble_left;
    public static int chatTextItem = resources.R.layout.chat_text_item;
    public static int chatPlainItem = resources.R.layout.chat_plain_item;
    public static int chatBubbleCenter = resources.R.layout.chat_bubble_center;
    public static int titleBarLayout = resources.R.layout.title_bar;
  }

  /**
   * Every id here has type byte 0x0d, with base 0x7f0d0000 = 2131492864. NoPaddingStyle is entry
   * 0, so its id equals the base.
   */
  public static final class StyleIds {
    private StyleIds() {}

    public static int NoPaddingStyle = 2131492864;
    public static int NoPaddingMainStyle = 2131492865;
    public static int AppTheme = 2131492866;
    public static int AppThemeDeviceDefaultLight = 2131492867;
    public static int leftIconImage = resources.R.drawable.toolbar_left_icon;
  }

  /**
   * Every id here has type byte 0x0e, with base 0x7f0e0000 = 2131623936. menu_settings is entry 0.
   */
  public static final class MenuIds {
    private MenuIds() {}

    // Menu Items
    public static int menu_settings = 2131623936;
    public static int settings_and_displays_integration_menu = 2131623937;
  }

  /**
   * Every id here has type byte 0x0f, with base 0x7f0f0000 = 2131689472. For example,
   * string_7f0f001b is 2131689472 + 27 = 2131689499.
   */
  public static final class StringIds {
    private StringIds() {}

    public static int string_7f0f001b = 2131689499;
    public static int string_7f0f001c = 2131689500;
    public static int string_7f0f001d = 2131689501;
    public static int string_7f0f001e = 2131689502;
    public static int string_7f0f001f = 2131689503;
    public static int string_7f0f0020 = 2131689504;
    public static int string_7f0f0021 = 2131689505;
    public static int results_card_title = 2131689506;
    public static int transportation_card_title = 2131689507;
    public static int dialog_choose_color = 2131689508;
    public static int PlainButtonText = 2131689509;
    public static int MappedListViewPreferenceSummaryString1 = 2131689510;
    public static int mapped_list_view_label = 2131689511;
    public static int intelli_question = 2131689512;
    /**
     * This value skips entry 0x29, and the next field skips 0x2b and 0x2c. The named fields in
     * this run are not consecutive.
     */
    public static int string_list_row_info_text = 2131689514;
    public static int list_detail_view_content_copy = 2131689517;
    public static int string_7f0f002e = 2131689518;
    public static int string_7f0f002f = 2131689519;
    public static int string_7f0f0030 = 2131689520;
    public static int string_7f0f0031 = 2131689521;
    public static int string_7f0f0032 = 2131689522;
    public static int string_7f0f0033 = 2131689523;
    public static int string_7f0f0034 = 2131689524;
    public static int string_7f0f0035 = 2131689525;
    public static int string_7f0f0036 = 2131689526;
    public static int string_7f0f0037 = 2131689527;
    public static int time_apis_rendering_steps = 2131689528;
    public static int string_7f0f003b = 2131689531;
    public static int string_7f0f003c = 2131689532;
    public static int string_7f0f003d = 2131689533;
    public static int string_7f0f003e = 2131689534;
    public static int string_7f0f003f = 2131689535;
    public static int string_7f0f0040 = 2131689536;
    public static int string_7f0f0048 = 2131689544;
    public static int string_7f0f0049 = 2131689545;
    public static int string_7f0f004a = 2131689546;
    public static int string_7f0f004b = 2131689547;
    public static int string_7f0f0051 = 2131689553;
    public static int string_7f0f0052 = 2131689554;
    public static int string_7f0f0053 = 2131689555;
    public static int string_7f0f0054 = 2131689556;
    public static int string_7f0f0055 = 2131689557;
    public static int string_7f0f0056 = 2131689558;
    public static int string_7f0f0057 = 2131689559;
    public static int string_7f0f0058 = 2131689560;
    public static int string_7f0f0059 = 2131689561;
    public static int string_7f0f005a = 2131689562;
    public static int string_7f0f005b = 2131689563;
    public static int string_7f0f005c = 2131689564;
    public static int string_7f0f005d = 2131689565;
    public static int string_7f0f005e = 2131689566;
    public static int string_7f0f005f = 2131689567;
    public static int string_7f0f0060 = 2131689568;
    public static int string_7f0f0070 = 2131689584;
    public static int string_7f0f0071 = 2131689585;
    public static int string_7f0f0073 = 2131689587;
    public static int string_7f0f0074 = 2131689588;
    public static int string_7f0f0075 = 2131689589;
    public static int string_7f0f0076 = 2131689590;
    public static int string_7f0f0079 = 2131689593;
    public static int string_7f0f007a = 2131689594;
    public static int string_7f0f007b = 2131689595;
    public static int string_7f0f007c = 2131689596;
    public static int string_7f0f007d = 2131689597;
    public static int string_7f0f007e = 2131689598;
    public static int string_7f0f007f = 2131689599;
    public static int string_7f0f0080 = 2131689600;
    public static int string_7f0f0081 = 2131689601;
    public static int string_7f0f0082 = 2131689602;
    public static int string_7f0f0083 = 2131689603;
    public static int string_7f0f0084 = 2131689604;
    public static int string_7f0f0085 = 2131689605;
    public static int string_7f0f0086 = 2131689606;
    public static int string_7f0f0087 = 2131689607;
    public static int string_7f0f0088 = 2131689608;
    public static int string_7f0f0089 = 2131689609;
    public static int string_7f0f008a = 2131689610;
    public static int string_7f0f008b = 2131689611;
    public static int string_7f0f0090 = 2131689616;
    public static int string_7f0f0091 = 2131689617;
    public static int string_7f0f0092 = 2131689618;
    public static int string_7f0f0093 = 2131689619;
    public static int string_7f0f0094 = 2131689620;
    public static int string_7f0f0095 = 2131689621;
    public static int string_7f0f0096 = 2131689622;
    public static int string_7f0f0097 = 2131689623;
    public static int string_7f0f009a = 2131689626;
    public static int string_7f0f009b = 2131689627;
    public static int string_7f0f009c = 2131689628;
    public static int string_7f0f009e = 2131689630;
    public static int string_7f0f009f = 2131689631;
    public static int string_7f0f00a0 = 2131689632;
    public static int string_7f0f00a1 = 2131689633;
    public static int string_7f0f00a2 = 2131689634;
    public static int string_7f0f00a3 = 2131689635;
    public static int string_7f0f00a4 = 2131689636;
    public static int string_7f0f00a5 = 2131689637;
    public static int string_7f0f00a6 = 2131689638;
    public static int string_7f0f00a7 = 2131689639;
    public static int string_7f0f00a8 = 2131689640;
    public static int string_7f0f00a9 = 2131689641;
    public static int string_7f0f00aa = 2131689642;
    public static int string_7f0f00ab = 2131689643;
    public static int string_7f0f00ac = 2131689644;
    public static int string_7f0f00c1 = 2131689665;
    public static int string_7f0f00c2 = 2131689666;
    public static int string_7f0f00c3 = 2131689667;
    public static int string_7f0f00c4 = 2131689668;
    public static int string_7f0f00e8 = 2131689704;
    public static int string_7f0f00e9 = 2131689705;
    public static int string_7f0f00ea = 2131689706;
    public static int string_7f0f00eb = 2131689707;
    public static int string_7f0f00ec = 2131689708;
    public static int string_7f0f00ed = 2131689709;
    public static int string_7f0f00ee = 2131689710;
    public static int string_7f0f00ef = 2131689711;
    public static int string_7f0f00f0 = 2131689712;
    public static int string_7f0f00f1 = 2131689713;
    public static int string_7f0f00f2 = 2131689714;
    public static int string_7f0f00f3 = 2131689715;
    public static int string_7f0f00f4 = 2131689716;
    public static int string_7f0f00f5 = 2131689717;
    public static int string_7f0f00f6 = 2131689718;
    public static int string_7f0f00f7 = 2131689719;
    public static int string_7f0f00f8 = 2131689720;
    public static int string_7f0f00f9 = 2131689721;
    public static int string_7f0f00fa = 2131689722;
    public static int string_7f0f00fb = 2131689723;
    public static int string_7f0f00fc = 2131689724;
    public static int string_7f0f00fd = 2131689725;
    public static int string_7f0f00fe = 2131689726;
    public static int string_7f0f00ff = 2131689727;
    public static int string_7f0f0100 = 2131689728;
    public static int string_7f0f0101 = 2131689729;
    public static int string_7f0f0102 = 2131689730;
    public static int string_7f0f0103 = 2131689731;
    public static int string_7f0f0104 = 2131689732;
    public static int string_7f0f0105 = 2131689733;
    public static int string_7f0f0106 = 2131689734;
    public static int string_7f0f0107 = 2131689735;
    public static int string_7f0f0108 = 2131689736;
    public static int string_7f0f0109 = 2131689737;
    public static int string_7f0f010a = 2131689738;
    public static int string_7f0f010b = 2131689739;
    public static int string_7f0f0111 = 2131689745;
    public static int string_7f0f0112 = 2131689746;
    public static int string_7f0f0113 = 2131689747;
    public static int string_7f0f0114 = 2131689748;
    public static int string_7f0f0115 = 2131689749;
    public static int string_7f0f0116 = 2131689750;
    public static int string_7f0f0117 = 2131689751;
    public static int string_7f0f0118 = 2131689752;
    public static int string_7f0f0119 = 2131689753;
    public static int string_7f0f011b = 2131689755;
    public static int string_7f0f011c = 2131689756;
    public static int string_7f0f011d = 2131689757;
    public static int string_7f0f011e = 2131689758;
    public static int string_7f0f011f = 2131689759;
    public static int string_7f0f0120 = 2131689760;
    public static int string_7f0f0121 = 2131689761;
    public static int string_7f0f0122 = 2131689762;
    public static int string_7f0f0123 = 2131689763;
    public static int string_7f0f0124 = 2131689764;
    public static int string_7f0f0125 = 2131689765;
    public static int string_7f0f0126 = 2131689766;
    public static int string_7f0f0127 = 2131689767;
    public static int string_7f0f0128 = 2131689768;
    public static int string_7f0f0129 = 2131689769;
    public static int string_7f0f012a = 2131689770;
    public static int string_7f0f012b = 2131689771;
    public static int string_7f0f012c = 2131689772;
    public static int string_7f0f012d = 2131689773;
    public static int string_7f0f012e = 2131689774;
    public static int string_7f0f012f = 2131689775;
    public static int string_7f0f0130 = 2131689776;
    public static int string_7f0f0131 = 2131689777;
    public static int string_7f0f0132 = 2131689778;
    public static int string_7f0f0133 = 2131689779;
    public static int string_7f0f0134 = 2131689780;
    public static int string_7f0f0135 = 2131689781;
    public static int string_7f0f0136 = 2131689782;
    public static int string_7f0f0137 = 2131689783;
    public static int string_7f0f0138 = 2131689784;
    public static int string_7f0f0139 = 2131689785;
    public static int string_7f0f013a = 2131689786;
    public static int string_7f0f013b = 2131689787;
    public static int string_7f0f013c = 2131689788;
    public static int string_7f0f013d = 2131689789;
    public static int string_7f0f013e = 2131689790;
    public static int string_7f0f013f = 2131689791;
    public static int string_7f0f0140 = 2131689792;
    public static int string_7f0f0141 = 2131689793;
    public static int string_7f0f0142 = 2131689794;
    public static int string_7f0f0143 = 2131689795;
    public static int string_7f0f0144 = 2131689796;
    public static int string_7f0f0145 = 2131689797;
    public static int string_7f0f0146 = 2131689798;
    public static int string_7f0f0147 = 2131689799;
    public static int string_7f0f0148 = 2131689800;
    public static int string_7f0f0149 = 2131689801;
    public static int string_7f0f014a = 2131689802;
    public static int string_7f0f014b = 2131689803;
    public static int string_7f0f014c = 2131689804;
    public static int string_7f0f014d = 2131689805;
    public static int string_7f0f014e = 2131689806;
    public static int string_7f0f014f = 2131689807;
    public static int string_7f0f0150 = 2131689808;
    public static int string_7f0f0151 = 2131689809;
    public static int string_7f0f0152 = 2131689810;
    public static int string_7f0f0153 = 2131689811;
    public static int string_7f0f0154 = 2131689812;
    public static int string_7f0f0155 = 2131689813;
    public static int string_7f0f0156 = 2131689814;
    public static int string_7f0f0157 = 2131689815;
    public static int string_7f0f0158 = 2131689816;
    public static int string_7f0f0159 = 2131689817;
    public static int string_7f0f015a = 2131689818;
    public static int string_7f0f015b = 2131689819;
    public static int string_7f0f015c = 2131689820;
    public static int string_7f0f015d = 2131689821;
    public static int string_7f0f015e = 2131689822;
    public static int string_7f0f015f = 2131689823;
    public static int string_7f0f0160 = 2131689824;
    public static int string_7f0f0161 = 2131689825;
    public static int string_7f0f0162 = 2131689826;
    public static int string_7f0f0163 = 2131689827;
    public static int string_7f0f0164 = 2131689828;
    public static int string_7f0f0166 = 2131689830;
    public static int string_7f0f0167 = 2131689831;
    public static int string_7f0f0168 = 2131689832;
    public static int string_7f0f0169 = 2131689833;
    public static int string_7f0f016f = 2131689839;
    public static int string_7f0f0170 = 2131689840;
    public static int string_7f0f0172 = 2131689842;
    public static int string_7f0f0173 = 2131689843;
    public static int string_7f0f0174 = 2131689844;
    public static int string_7f0f0175 = 2131689845;
    public static int string_7f0f0176 = 2131689846;
    public static int string_7f0f0177 = 2131689847;
    public static int string_7f0f0178 = 2131689848;
    public static int string_7f0f0179 = 2131689849;
    public static int string_7f0f017a = 2131689850;
    public static int string_7f0f017b = 2131689851;
    public static int string_7f0f017c = 2131689852;
    public static int string_7f0f017d = 2131689853;
    public static int string_7f0f017e = 2131689854;
    public static int string_7f0f017f = 2131689855;
    public static int string_7f0f0180 = 2131689856;
    public static int string_7f0f0181 = 2131689857;
    public static int string_7f0f0182 = 2131689858;
    public static int string_7f0f0183 = 2131689859;
    public static int string_7f0f0184 = 2131689860;
    public static int string_7f0f0185 = 2131689861;
    public static int string_7f0f0186 = 2131689862;
    public static int string_7f0f0187 = 2131689863;
    public static int string_7f0f0188 = 2131689864;
    public static int string_7f0f0189 = 2131689865;
    public static int string_7f0f018a = 2131689866;
    public static int string_7f0f018b = 2131689867;
    public static int string_7f0f018c = 2131689868;
    public static int string_7f0f018d = 2131689869;
    public static int string_7f0f018e = 2131689870;
    public static int string_7f0f018f = 2131689871;
    public static int string_7f0f0190 = 2131689872;
    public static int string_7f0f0191 = 2131689873;
    public static int string_7f0f0192 = 2131689874;
    public static int string_7f0f0193 = 2131689875;
    public static int string_7f0f0194 = 2131689876;
    public static int string_7f0f0195 = 2131689877;
    public static int string_7f0f0196 = 2131689878;
    public static int string_7f0f0197 = 2131689879;
    public static int string_7f0f0198 = 2131689880;
    public static int string_7f0f0199 = 2131689881;
    public static int string_7f0f019a = 2131689882;
    public static int string_7f0f019b = 2131689883;
    public static int string_7f0f019c = 2131689884;
    public static int string_7f0f019d = 2131689885;
    public static int string_7f0f019e = 2131689886;
    public static int string_7f0f019f = 2131689887;
    public static int string_7f0f01a0 = 2131689888;
    public static int string_7f0f01a1 = 2131689889;
    public static int string_7f0f01a2 = 2131689890;
    public static int string_7f0f01a3 = 2131689891;
    public static int string_7f0f01a4 = 2131689892;
    public static int string_7f0f01a5 = 2131689893;
    public static int string_7f0f01a6 = 2131689894;
    public static int string_7f0f01a7 = 2131689895;
    public static int string_7f0f01a8 = 2131689896;
    public static int string_7f0f01a9 = 2131689897;
    public static int string_7f0f01aa = 2131689898;
    public static int string_7f0f01ab = 2131689899;
    public static int string_7f0f01ac = 2131689900;
    public static int string_7f0f01ad = 2131689901;
    public static int gestureTapTitle = resources.R.string.gesture_tap_title;
    public static int gestureTapDescription = resources.R.string.gesture_tap_description;
    public static int gestureDoubleTapTitle = resources.R.string.gesture_double_tap_title;
    public static int gestureDoubleTapDescription = resources.R.string.gesture_double_tap_description;
    public static int gestureTapHoldTitle = resources.R.string.gesture_tap_hold_title;
    public static int gestureTapHoldDescription = resources.R.string.gesture_tap_hold_description;
    public static int gesturePinchInTitle = resources.R.string.gesture_pinch_in_title;
    public static int gesturePinchInDescription = resources.R.string.gesture_pinch_in_description;
    public static int gesturePinchOutTitle = resources.R.string.gesture_pinch_out_title;
    public static int gesturePinchOutDescription = resources.R.string.gesture_pinch_out_description;
    public static int gestureSwipeUpTitle = resources.R.string.gesture_swipe_up_title;
    public static int gestureSwipeUpDescription = resources.R.string.gesture_swipe_up_description;
    public static int gestureSwipeDownTitle = resources.R.string.gesture_swipe_down_title;
    public static int gestureSwipeDownDescription = resources.R.string.gesture_swipe_down_description;
    public static int gestureSwipeLeftTitle = resources.R.string.gesture_swipe_left_title;
    public static int gestureSwipeLeftDescription = resources.R.string.gesture_swipe_left_description;
    public static int gestureSwipeRightTitle = resources.R.string.gesture_swipe_right_title;
    public static int gestureSwipeRightDescription = resources.R.string.gesture_swipe_right_description;
    public static int helpTitle = resources.R.string.help_title;
    public static int helpAccessibilityStatic = resources.R.string.help_accessibility_static;
    public static int helpAccessibilityScrollable = resources.R.string.help_accessibility_scrollable;
    public static int openSourceLicenseTitle = resources.R.string.open_source_license_title;
    public static int actionIconDescription = resources.R.string.actionIconDescription;
    public static int menuButtonDescription = resources.R.string.menuButtonDescription;
    public static int supportStartedMessage = resources.R.string.support_started_message;
    public static int screenLockedNotice = resources.R.string.screen_locked_notice;
    public static int screenUnlockedNotice = resources.R.string.screen_unlocked_notice;
    public static int screenLockSucceeded = resources.R.string.screen_lock_succeeded;
    public static int screenUnlockSucceeded = resources.R.string.screen_unlock_succeeded;
    public static int screenLockFailed = resources.R.string.screen_lock_failed;
    public static int screen_unlock_title = resources.R.string.screen_unlock_title;
    public static int screen_unlock_message = resources.R.string.screen_unlock_message;
    public static int access_granted = resources.R.string.access_granted;
    public static int access_granted_followup = resources.R.string.access_granted_followup;
    public static int ok = resources.R.string.confirm;
    public static int cancel = resources.R.string.cancel_text;
    public static int settings = resources.R.string.settings_text;
    public static int serviceNoticeFormat = resources.R.string.service_notice_format;
    public static int requestConfirmMessage = resources.R.string.request_confirm_message;
    public static int assistantMessage = resources.R.string.assistant_message;
    public static int assistantSettings = resources.R.string.assistant_settings;
    public static int assistantCancel = resources.R.string.assistant_cancel;
    public static int sessionTransferMessage = resources.R.string.session_transfer_message;
    public static int lockConfirmMessage = resources.R.string.lock_confirm_message;
    public static int lockMessageMode1 = resources.R.string.lock_message_mode1;
    public static int lockMessageMode2 = resources.R.string.lock_message_mode2;
    public static int lockMessageMode3 = resources.R.string.lock_message_mode3;
    public static int lockMessageMode4 = resources.R.string.lock_message_mode4;
    public static int lockCountFormat = resources.R.string.lock_count_format;
    public static int wifi_permission_notice = resources.R.string.wifi_permission_notice;
  }

  /**
   * Every id here has type byte 0x10, with base 0x7f100000 = 2131755008. For example,
   * caption_text_view_with_arrow_text_appearance is 2131755008 + 8 = 2131755016.
   */
  public static final class XmlIds {
    private XmlIds() {}

    public static int caption_text_view_with_arrow_text_appearance = 2131755016;
    public static int string_item_just_text_text_appearance = 2131755017;
    public static int string_list_text_appearance = 2131755018;
    /**
     * The hex suffix matches the value: 0x7f1000e7 = 2131755008 + 231 = 2131755239.
     */
    public static int xml_7f1000e7 = 2131755239;
    public static int xml_7f1000e8 = 2131755240;
    public static int xml_7f1000e9 = 2131755241;
    public static int xml_7f1000ea = 2131755242;
    public static int xml_7f1000eb = 2131755243;
    public static int xml_7f1000ec = 2131755244;
    public static int xml_7f1000ed = 2131755245;
    public static int xml_7f1000ee = 2131755246;
    public static int xml_7f1000ef = 2131755247;
    public static int xml_7f1000f0 = 2131755248;
    public static int xml_7f1000f1 = 2131755249;
    public static int xml_7f1000f2 = 2131755250;
    public static int xml_7f1000f3 = 2131755251;
    public static int xml_7f100102 = 2131755266;
    public static int xml_7f100103 = 2131755267;
    public static int xml_7f100104 = 2131755268;
    public static int xml_7f100105 = 2131755269;
    public static int xml_7f100106 = 2131755270;
    public static int xml_7f100107 = 2131755271;
    public static int xml_7f100108 = 2131755272;
    public static int xml_7f100109 = 2131755273;
    public static int xml_7f1001ea = 2131755498;
    public static int xml_7f1001eb = 2131755499;
  }

  public static final class IdIds {
    private IdIds() {}

    public static int dialog_theme = resources.R.style.DialogTheme;
    public static int permission_dialog_theme = resources.R.style.dialog_theme;
  }

  public static final class ViewIds {
    private ViewIds() {}

    public static int licenseText = resources.R.id.license_text;
    public static int titleText = resources.R.id.title_text;
  }

  public static final class RawIds {
    private RawIds() {}

    public static int openSourceLicense = resources.R.raw.open_source_license;
  }

  public static final class layout {
    private layout() {}

    public static int activity_assistant_agree = resources.R.layout.activity_assistant_agree;
  }

  public static final class id {
    private id() {}

    public static int agreement_text = resources.R.id.agreement_text;
    public static int agreement_check = resources.R.id.agreement_check;
    public static int accept_button = resources.R.id.accept_button;
  }

  public static final class raw {
    private raw() {}

    public static int assistant_agreement = resources.R.raw.assistant_agreement;
  }

  public static final class string {
    private string() {}

    public static int cancel = resources.R.string.cancel;
    public static int exit_confirm_title = resources.R.string.exit_confirm_title;
    public static int exit_confirm_message = resources.R.string.exit_confirm_message;
  }

  public static final class Strings {
    private Strings() {}

    public static int op_record_0 = resources.R.string.op_record_0;
    public static int op_record_1 = resources.R.string.op_record_1;
    public static int op_record_2 = resources.R.string.op_record_2;
    public static int op_record_3 = resources.R.string.op_record_3;
    public static int op_record_4 = resources.R.string.op_record_4;
    public static int op_record_5 = resources.R.string.op_record_5;
    public static int op_record_6 = resources.R.string.op_record_6;
    public static int op_record_7 = resources.R.string.op_record_7;
    public static int op_record_8 = resources.R.string.op_record_8;
    public static int op_record_9 = resources.R.string.op_record_9;
    public static int op_record_10 = resources.R.string.op_record_10;
    public static int op_record_11 = resources.R.string.op_record_11;
    public static int op_record_12 = resources.R.string.op_record_12;
    public static int op_record_13 = resources.R.string.op_record_13;
    public static int op_record_14 = resources.R.string.op_record_14;
    public static int op_record_15 = resources.R.string.op_record_15;
    public static int op_record_16 = resources.R.string.op_record_16;
    public static int op_record_17 = resources.R.string.op_record_17;
    public static int op_record_18 = resources.R.string.op_record_18;
  }

}
