/*
 * Supplies fixed int identifiers under names, one public static final field per name, so other
 * code can refer to a number by its name. There are no methods and no mutable state. Most fields
 * are constant expressions fixed where they are declared. The six audio_notify fields other than
 * audio_notify_bg are blank finals that get their values in the static initializer at the end, so
 * they are set only when the class is initialized. Field order does not always match value order,
 * and the values have gaps, so every lookup has to go by name rather than by position or by offset
 * from another field.
 */
package com.player.ui;

/**
 * Final, with only static members, so code reads the values as R$id.name and never needs an
 * instance; it cannot be subclassed to add or override identifiers.
 */
public final class R$id {
    /**
     * Each field initialized inline like this one is a constant variable under the Java language
     * rules. A class that reads R$id.Backward has the number 2131296259 folded into its own
     * bytecode, and the read does not load or initialize this class. A value changed here
     * therefore reaches other classes only after they are recompiled. These fields can also serve
     * as case labels in a switch.
     */
    public static final int Backward = 2131296259;
    /**
     * The values are not spaced evenly. Backward is 2131296259 and this field is 2131296260, but
     * CW270 further down jumps to 2131296265. Code must not work out one identifier by adding an
     * offset to another, even when neighbouring values happen to differ by one.
     */
    public static final int BaseQuickAdapter_databinding_support = 2131296260;
    public static final int BaseQuickAdapter_dragging_support = 2131296261;
    public static final int BaseQuickAdapter_swiping_support = 2131296262;
    public static final int BaseQuickAdapter_viewholder_support = 2131296263;
    /**
     * CW270 (2131296265) comes before CW90 (2131296266) because the names are ordered as text,
     * where "2" sorts before "9". Numeric parts of names say nothing about the order of values.
     */
    public static final int CW270 = 2131296265;
    public static final int CW90 = 2131296266;
    public static final int Forward = 2131296268;
    public static final int abRepeatView = 2131296279;
    public static final int accessibility_action_clickable_span = 2131296284;
    /**
     * The numbered accessibility_custom_action fields take their values in text order of their
     * names, not in numeric order. _0 is 2131296285, _1 is 2131296286, _10 is 2131296287, and _2
     * is only 2131296297. So accessibility_custom_action_0 + 2 gives 2131296287, which is _10 and
     * not _2. Code that maps an index n to one of these has to use an explicit table of the 32
     * fields, _0 through _31.
     */
    public static final int accessibility_custom_action_0 = 2131296285;
    public static final int accessibility_custom_action_1 = 2131296286;
    public static final int accessibility_custom_action_10 = 2131296287;
    public static final int accessibility_custom_action_11 = 2131296288;
    public static final int accessibility_custom_action_12 = 2131296289;
    public static final int accessibility_custom_action_13 = 2131296290;
    public static final int accessibility_custom_action_14 = 2131296291;
    public static final int accessibility_custom_action_15 = 2131296292;
    public static final int accessibility_custom_action_16 = 2131296293;
    public static final int accessibility_custom_action_17 = 2131296294;
    public static final int accessibility_custom_action_18 = 2131296295;
    public static final int accessibility_custom_action_19 = 2131296296;
    /**
     * Here _2 (2131296297) follows _19 (2131296296) rather than _1. This shows the string ordering
     * that rules out arithmetic on this group.
     */
    public static final int accessibility_custom_action_2 = 2131296297;
    public static final int accessibility_custom_action_20 = 2131296298;
    public static final int accessibility_custom_action_21 = 2131296299;
    public static final int accessibility_custom_action_22 = 2131296300;
    public static final int accessibility_custom_action_23 = 2131296301;
    public static final int accessibility_custom_action_24 = 2131296302;
    public static final int accessibility_custom_action_25 = 2131296303;
    public static final int accessibility_custom_action_26 = 2131296304;
    public static final int accessibility_custom_action_27 = 2131296305;
    public static final int accessibility_custom_action_28 = 2131296306;
    public static final int accessibility_custom_action_29 = 2131296307;
    public static final int accessibility_custom_action_3 = 2131296308;
    public static final int accessibility_custom_action_30 = 2131296309;
    public static final int accessibility_custom_action_31 = 2131296310;
    /**
     * _4 to _9 run 2131296311 to 2131296316, the last of the 32 consecutive values that begin at
     * _0 with 2131296285.
     */
    public static final int accessibility_custom_action_4 = 2131296311;
    public static final int accessibility_custom_action_5 = 2131296312;
    public static final int accessibility_custom_action_6 = 2131296313;
    public static final int accessibility_custom_action_7 = 2131296314;
    public static final int accessibility_custom_action_8 = 2131296315;
    public static final int accessibility_custom_action_9 = 2131296316;
    /**
     * action0 (2131296317) follows directly after accessibility_custom_action_9 (2131296316).
     * Names from unrelated groups can sit next to each other in value, so a value range tells
     * nothing about which group an identifier belongs to.
     */
    public static final int action0 = 2131296317;
    public static final int action_bar = 2131296320;
    public static final int action_bar_activity_content = 2131296321;
    public static final int action_bar_container = 2131296322;
    public static final int action_bar_root = 2131296323;
    public static final int action_bar_spinner = 2131296324;
    public static final int action_bar_subtitle = 2131296325;
    public static final int action_bar_title = 2131296326;
    public static final int action_container = 2131296333;
    public static final int action_context_bar = 2131296334;
    public static final int action_divider = 2131296335;
    public static final int action_image = 2131296363;
    public static final int action_menu_divider = 2131296378;
    public static final int action_menu_presenter = 2131296381;
    public static final int action_mode_bar = 2131296387;
    public static final int action_mode_bar_stub = 2131296388;
    public static final int action_mode_close_button = 2131296389;
    public static final int action_text = 2131296419;
    public static final int actions = 2131296434;
    public static final int activity_chooser_view_content = 2131296435;
    public static final int ad_background_image_view = 2131296436;
    public static final int ad_container = 2131296437;
    public static final int ad_image_view = 2131296438;
    public static final int ad_in_progress_label = 2131296439;
    public static final int ad_label = 2131296440;
    public static final int ad_skip_button = 2131296441;
    public static final int ad_skip_text = 2131296442;
    public static final int add = 2131296443;
    public static final int adjust_height = 2131296445;
    public static final int adjust_width = 2131296446;
    public static final int alertTitle = 2131296448;
    public static final int all = 2131296450;
    public static final int async = 2131296464;
    /**
     * audio_list_view is 2131296465 and auto is 2131296473. The seven audio_notify fields between
     * them fill 2131296466 to 2131296472, six of them through the static initializer and
     * audio_notify_bg inline.
     */
    public static final int audio_list_view = 2131296465;
    /**
     * A blank final with no initializer here. It is assigned 2131296466 in the static initializer.
     * It is not a constant variable, so a read from another class is not inlined: it triggers
     * initialization of R$id and fetches the value at run time. It also cannot be used as a switch
     * case label, unlike the inline fields.
     */
    public static final int audio_notify_audio_name;
    /**
     * Unlike its audio_notify neighbours, this one is initialized inline (2131296467), so it
     * behaves like the other constant fields: it is inlined into readers and is allowed as a case
     * label.
     */
    public static final int audio_notify_bg = 2131296467;
    /**
     * Blank final, assigned 2131296468 in the static initializer. Java requires every blank static
     * final to be assigned exactly once there, so removing its assignment, or assigning it twice,
     * stops the class from compiling.
     */
    public static final int audio_notify_close;
    /**
     * Blank final, assigned 2131296469 in the static initializer.
     */
    public static final int audio_notify_img;
    /**
     * Blank final, assigned 2131296470 in the static initializer. Its partner audio_notify_prev is
     * the next value, 2131296471.
     */
    public static final int audio_notify_next;
    public static final int audio_notify_prev;
    /**
     * Blank final, assigned 2131296472 in the static initializer. It is the last of the six fields
     * that get their values there.
     */
    public static final int audio_notify_state;
    public static final int auto = 2131296473;
    public static final int back_btn = 2131296483;
    public static final int background_image_view = 2131296484;
    public static final int background_place_holder_image_view = 2131296485;
    public static final int barrier = 2131296494;
    public static final int bg = 2131296498;
    public static final int blocking = 2131296500;
    public static final int blurred_background_image_view = 2131296515;
    public static final int bottom = 2131296516;
    public static final int bottom_controller = 2131296522;
    public static final int bottom_view = 2131296523;
    public static final int btnGotIt = 2131296526;
    public static final int btnNext = 2131296527;
    public static final int btnUpgrade = 2131296529;
    public static final int button = 2131296530;
    public static final int buttonPanel = 2131296531;
    /**
     * button_0 to button_3 happen to be consecutive (2131296532 to 2131296535), but
     * button_play_pause_toggle jumps to 2131296538. Any code that indexes these four by offset
     * from button_0 depends on that run staying unbroken.
     */
    public static final int button_0 = 2131296532;
    public static final int button_1 = 2131296533;
    public static final int button_2 = 2131296534;
    public static final int button_3 = 2131296535;
    public static final int button_play_pause_toggle = 2131296538;
    public static final int cancelTv = 2131296547;
    public static final int cancel_action = 2131296548;
    public static final int castControllerView = 2131296555;
    public static final int cast_button_type_closed_caption = 2131296556;
    public static final int cast_button_type_custom = 2131296557;
    public static final int cast_button_type_empty = 2131296558;
    public static final int cast_button_type_forward_30_seconds = 2131296559;
    public static final int cast_button_type_mute_toggle = 2131296560;
    public static final int cast_button_type_play_pause_toggle = 2131296561;
    public static final int cast_button_type_rewind_30_seconds = 2131296562;
    public static final int cast_button_type_skip_next = 2131296563;
    public static final int cast_button_type_skip_previous = 2131296564;
    public static final int cast_featurehighlight_help_text_body_view = 2131296565;
    public static final int cast_featurehighlight_help_text_header_view = 2131296566;
    public static final int cast_featurehighlight_view = 2131296567;
    public static final int cast_notification_id = 2131296568;
    public static final int cast_seek_bar = 2131296569;
    public static final int center = 2131296574;
    public static final int chains = 2131296579;
    /**
     * checkBox (2131296580) and checkbox (2131296581) are separate fields with separate values,
     * because Java names are case-sensitive. A reference must use the exact spelling that matches
     * the item it means.
     */
    public static final int checkBox = 2131296580;
    public static final int checkbox = 2131296581;
    public static final int checked = 2131296582;
    public static final int chooseLanguageTv = 2131296588;
    public static final int chronometer = 2131296589;
    public static final int circleProgressBar = 2131296590;
    public static final int circular_bubble = 2131296592;
    public static final int clAd = 2131296593;
    public static final int clBottom = 2131296594;
    public static final int clContent = 2131296595;
    public static final int clOrientation = 2131296596;
    public static final int clPanel = 2131296597;
    public static final int clPureAudio = 2131296599;
    public static final int clRecorder = 2131296600;
    public static final int clRoot = 2131296601;
    public static final int clText = 2131296602;
    public static final int clUpNext = 2131296603;
    public static final int clVolumeBrightness = 2131296604;
    public static final int closeIv = 2131296620;
    public static final int container = 2131296624;
    public static final int container_all = 2131296626;
    public static final int container_current = 2131296627;
    public static final int content = 2131296628;
    public static final int contentPanel = 2131296632;
    public static final int contentTv = 2131296635;
    public static final int control_layout = 2131296638;
    public static final int controllers = 2131296639;
    public static final int coordinator = 2131296640;
    public static final int custom = 2131296649;
    public static final int customPanel = 2131296650;
    public static final int cut = 2131296651;
    /**
     * The damaku_ and danmaku_ prefixes are separate names with their own values (2131296652 to
     * 2131296656 and 2131296657 to 2131296663). One spelling does not stand in for the other.
     */
    public static final int damaku_botton_guide_layout = 2131296652;
    public static final int damaku_et = 2131296653;
    public static final int damaku_et_view = 2131296654;
    public static final int damaku_input_guide_layout = 2131296655;
    public static final int damaku_send = 2131296656;
    public static final int danmaku_botton_guide_img = 2131296657;
    public static final int danmaku_btn = 2131296658;
    public static final int danmaku_input = 2131296659;
    public static final int danmaku_input_guide_img = 2131296660;
    public static final int danmaku_tips_cancle = 2131296661;
    public static final int danmaku_tips_close = 2131296662;
    public static final int danmaku_view = 2131296663;
    public static final int dark = 2131296664;
    public static final int decor_content_parent = 2131296671;
    public static final int defaultStrategy = 2131296672;
    public static final int default_activity_button = 2131296673;
    public static final int design_bottom_sheet = 2131296682;
    public static final int design_menu_item_action_area = 2131296683;
    public static final int design_menu_item_action_area_stub = 2131296684;
    public static final int design_menu_item_text = 2131296685;
    public static final int design_navigation_view = 2131296686;
    public static final int detachProcessTxt = 2131296687;
    public static final int dialogParent = 2131296710;
    public static final int dialog_button = 2131296711;
    public static final int dimensions = 2131296718;
    public static final int direct = 2131296719;
    public static final int disableView = 2131296723;
    public static final int divider = 2131296725;
    public static final int divider1 = 2131296726;
    public static final int divider2 = 2131296727;
    /**
     * duration is 2131296740, eleven above divider2 (2131296727). This is one of many gaps where
     * no field in this class holds the numbers in between.
     */
    public static final int duration = 2131296740;
    public static final int edit_query = 2131296747;
    public static final int emptyContentTv = 2131296750;
    public static final int emptyTitleTv = 2131296753;
    public static final int end = 2131296756;
    public static final int end_padder = 2131296758;
    public static final int end_text = 2131296759;
    public static final int end_text_container = 2131296760;
    public static final int equalizer = 2131296764;
    public static final int etSubtitle = 2131296767;
    public static final int expand_activities_button = 2131296769;
    public static final int expanded_controller_layout = 2131296770;
    public static final int expanded_menu = 2131296771;
    public static final int fill = 2131296791;
    public static final int filled = 2131296794;
    public static final int fixed = 2131296797;
    public static final int flAdContainer = 2131296798;
    public static final int flBubble = 2131296801;
    public static final int flControllViewBubble = 2131296802;
    public static final int flCover = 2131296803;
    public static final int flCoverBg = 2131296804;
    public static final int flDownload = 2131296806;
    public static final int flMusic = 2131296808;
    public static final int flParent = 2131296809;
    public static final int flPart1 = 2131296810;
    public static final int flPart2 = 2131296811;
    public static final int flRate = 2131296812;
    public static final int flVideoSwitch = 2131296813;
    public static final int forever = 2131296817;
    public static final int fragment_container_view_tag = 2131296819;
    public static final int fwvEnd = 2131296821;
    public static final int fwvEndTitle = 2131296822;
    public static final int fwvStart = 2131296823;
    public static final int fwvStartTitle = 2131296824;
    public static final int ghost_view = 2131296825;
    public static final int glide_custom_view_target_tag = 2131296827;
    public static final int glide_tag_id = 2131296828;
    public static final int gone = 2131296829;
    public static final int gotItTv = 2131296830;
    public static final int group_divider = 2131296836;
    public static final int guideLine = 2131296841;
    public static final int has_played = 2131296855;
    public static final int helpDoneTv = 2131296860;
    public static final int home = 2131296865;
    public static final int icon = 2131296875;
    public static final int icon_group = 2131296878;
    public static final int icon_only = 2131296879;
    public static final int icon_view = 2131296880;
    public static final int image = 2131296884;
    public static final int imageView = 2131296901;
    public static final int indeterminateProgressBar = 2131296905;
    public static final int indicator_arrow = 2131296906;
    public static final int indicator_container = 2131296907;
    public static final int info = 2131296908;
    public static final int inputExtractAccessories = 2131296922;
    public static final int inputExtractAction = 2131296923;
    public static final int invisible = 2131296930;
    public static final int isb_progress = 2131296940;
    public static final int italic = 2131296941;
    public static final int item_touch_helper_previous_elevation = 2131296950;
    /**
     * iv is 2131296951 and iv1 to iv3 follow at 2131296952 to 2131296954. The numbered names line
     * up with consecutive values here, but nothing in the class enforces that.
     */
    public static final int iv = 2131296951;
    public static final int iv1 = 2131296952;
    public static final int iv2 = 2131296953;
    public static final int iv3 = 2131296954;
    public static final int ivAbRepeatClose = 2131296955;
    public static final int ivAbRepeatStart = 2131296956;
    public static final int ivAppIcon = 2131296960;
    public static final int ivBack = 2131296962;
    public static final int ivBackward = 2131296963;
    public static final int ivBg = 2131296964;
    public static final int ivBlur = 2131296965;
    public static final int ivBrightness = 2131296966;
    public static final int ivClear = 2131296967;
    public static final int ivClose = 2131296968;
    public static final int ivCloseLeftTip = 2131296969;
    public static final int ivCover = 2131296970;
    public static final int ivDevice = 2131296972;
    public static final int ivEqualizer = 2131296973;
    public static final int ivFolderUp = 2131296974;
    public static final int ivForward = 2131296975;
    public static final int ivFullScreen = 2131296976;
    public static final int ivGif = 2131296977;
    public static final int ivIcon = 2131296978;
    public static final int ivMusicPoint = 2131296979;
    public static final int ivMute = 2131296980;
    public static final int ivPause = 2131296982;
    public static final int ivPlay = 2131296983;
    public static final int ivPlayOrPause = 2131296984;
    public static final int ivPlayerBack = 2131296985;
    public static final int ivPrimary = 2131296986;
    public static final int ivRewind = 2131296987;
    public static final int ivSelect = 2131296988;
    public static final int ivSlogon = 2131296989;
    public static final int ivSpinner = 2131296990;
    public static final int ivSubTitle = 2131296991;
    public static final int ivTop = 2131296992;
    public static final int ivVolumeBrightness = 2131296993;
    public static final int ivYoutubeWatemark = 2131296995;
    public static final int ivZoom = 2131296996;
    public static final int labeled = 2131297000;
    public static final int languageBtn = 2131297001;
    public static final int largeLabel = 2131297002;
    public static final int left = 2131297004;
    public static final int light = 2131297007;
    /**
     * line1 to line4 are consecutive, 2131297009 to 2131297012. line1 + (n - 1) gives line n only
     * while this run stays intact.
     */
    public static final int line1 = 2131297009;
    public static final int line2 = 2131297010;
    public static final int line3 = 2131297011;
    public static final int line4 = 2131297012;
    public static final int linearLayout = 2131297014;
    public static final int listMode = 2131297021;
    public static final int list_item = 2131297022;
    public static final int live_indicator_dot = 2131297023;
    public static final int live_indicator_text = 2131297024;
    public static final int live_indicators = 2131297025;
    public static final int llAB = 2131297026;
    public static final int llBuffering = 2131297027;
    public static final int llDecoder = 2131297028;
    public static final int llDialogParent = 2131297029;
    public static final int llDoubleParent = 2131297030;
    public static final int llLanguageParent = 2131297035;
    public static final int llLeftContainer = 2131297036;
    public static final int llLeftTip = 2131297037;
    public static final int llNext = 2131297039;
    public static final int llNightMode = 2131297040;
    public static final int llRateUs = 2131297042;
    public static final int llReplay = 2131297043;
    public static final int llRightContainer = 2131297044;
    public static final int llSlideParent = 2131297045;
    public static final int llSpinner = 2131297046;
    public static final int llSwitchAdDownParent = 2131297048;
    public static final int llTimer = 2131297050;
    public static final int llTop = 2131297051;
    public static final int load_more_load_end_view = 2131297054;
    public static final int load_more_load_fail_view = 2131297055;
    public static final int load_more_loading_view = 2131297056;
    public static final int loading = 2131297057;
    public static final int loading_indicator = 2131297059;
    public static final int loading_layout = 2131297060;
    public static final int loading_progress = 2131297061;
    public static final int loading_text = 2131297062;
    public static final int lock = 2131297070;
    public static final int logoIv = 2131297072;
    public static final int lvVideo = 2131297076;
    public static final int masked = 2131297100;
    public static final int media_actions = 2131297124;
    public static final int message = 2131297128;
    public static final int mini = 2131297131;
    public static final int monospace = 2131297132;
    public static final int movie_collection = 2131297141;
    /**
     * The mr_ fields run without gaps from mr_art (2131297142) to mr_volume_slider (2131297193),
     * 52 names for 52 consecutive values.
     */
    public static final int mr_art = 2131297142;
    public static final int mr_cast_checkbox = 2131297143;
    public static final int mr_cast_close_button = 2131297144;
    public static final int mr_cast_divider = 2131297145;
    public static final int mr_cast_group_icon = 2131297146;
    public static final int mr_cast_group_name = 2131297147;
    public static final int mr_cast_group_progress_bar = 2131297148;
    public static final int mr_cast_header_name = 2131297149;
    public static final int mr_cast_list = 2131297150;
    public static final int mr_cast_meta_art = 2131297151;
    public static final int mr_cast_meta_background = 2131297152;
    public static final int mr_cast_meta_black_scrim = 2131297153;
    public static final int mr_cast_meta_subtitle = 2131297154;
    public static final int mr_cast_meta_title = 2131297155;
    public static final int mr_cast_mute_button = 2131297156;
    public static final int mr_cast_route_icon = 2131297157;
    public static final int mr_cast_route_name = 2131297158;
    public static final int mr_cast_route_progress_bar = 2131297159;
    public static final int mr_cast_stop_button = 2131297160;
    public static final int mr_cast_volume_layout = 2131297161;
    public static final int mr_cast_volume_slider = 2131297162;
    public static final int mr_chooser_list = 2131297163;
    public static final int mr_chooser_route_desc = 2131297164;
    public static final int mr_chooser_route_icon = 2131297165;
    public static final int mr_chooser_route_name = 2131297166;
    public static final int mr_chooser_title = 2131297167;
    public static final int mr_close = 2131297168;
    public static final int mr_control_divider = 2131297169;
    public static final int mr_control_playback_ctrl = 2131297170;
    public static final int mr_control_subtitle = 2131297171;
    public static final int mr_control_title = 2131297172;
    public static final int mr_control_title_container = 2131297173;
    public static final int mr_custom_control = 2131297174;
    public static final int mr_default_control = 2131297175;
    public static final int mr_dialog_area = 2131297176;
    public static final int mr_expandable_area = 2131297177;
    public static final int mr_group_expand_collapse = 2131297178;
    public static final int mr_group_volume_route_name = 2131297179;
    public static final int mr_media_main_control = 2131297180;
    public static final int mr_name = 2131297181;
    public static final int mr_picker_close_button = 2131297182;
    public static final int mr_picker_header_name = 2131297183;
    public static final int mr_picker_list = 2131297184;
    public static final int mr_picker_route_icon = 2131297185;
    public static final int mr_picker_route_name = 2131297186;
    public static final int mr_picker_route_progress_bar = 2131297187;
    public static final int mr_playback_control = 2131297188;
    public static final int mr_title_bar = 2131297189;
    public static final int mr_volume_control = 2131297190;
    public static final int mr_volume_group_list = 2131297191;
    public static final int mr_volume_item_icon = 2131297192;
    public static final int mr_volume_slider = 2131297193;
    /**
     * mtrl_child_content_container is 2131297204, eleven above mr_volume_slider (2131297193), so
     * the unbroken mr_ run ends there.
     */
    public static final int mtrl_child_content_container = 2131297204;
    public static final int mtrl_internal_children_alpha_tag = 2131297205;
    public static final int multiply = 2131297217;
    public static final int music = 2131297218;
    public static final int navigation_header_container = 2131297230;
    public static final int next_btn = 2131297234;
    public static final int no_network_view = 2131297237;
    public static final int nonExistent = 2131297238;
    public static final int none = 2131297239;
    public static final int normal = 2131297240;
    public static final int normalProgressBar = 2131297243;
    public static final int notification_background = 2131297250;
    public static final int notification_main_column = 2131297251;
    public static final int notification_main_column_container = 2131297252;
    public static final int off = 2131297254;
    public static final int okTv = 2131297255;
    public static final int on = 2131297256;
    public static final int orientation = 2131297307;
    public static final int outline = 2131297318;
    public static final int oval = 2131297320;
    public static final int packed = 2131297321;
    public static final int parallax = 2131297323;
    public static final int parent = 2131297324;
    public static final int parentPanel = 2131297326;
    public static final int parent_matrix = 2131297328;
    public static final int pbBrightness = 2131297332;
    public static final int pbVolumeBrightness = 2131297333;
    public static final int percent = 2131297336;
    public static final int pin = 2131297343;
    public static final int play_btn = 2131297344;
    public static final int playerContainer = 2131297345;
    public static final int player_ab_repeat = 2131297348;
    public static final int player_enter_float_screen = 2131297349;
    public static final int player_fast_backward_click_layout = 2131297350;
    public static final int player_fast_backward_ripple = 2131297351;
    public static final int player_fast_backward_tx = 2131297352;
    public static final int player_fast_forward_click_layout = 2131297353;
    public static final int player_fast_forward_ripple = 2131297354;
    public static final int player_fast_forward_tx = 2131297355;
    public static final int player_fast_ward_click_layout = 2131297356;
    public static final int player_fast_ward_title_layout = 2131297357;
    public static final int player_fast_ward_title_tx = 2131297358;
    public static final int player_gesture_guide_view = 2131297359;
    public static final int player_iv_video_thumbnail = 2131297360;
    public static final int player_loop = 2131297361;
    public static final int player_mute = 2131297362;
    public static final int player_recorder = 2131297363;
    public static final int player_screenshot = 2131297364;
    public static final int player_share = 2131297365;
    public static final int player_title = 2131297366;
    public static final int player_ui_guide_hand_bg = 2131297367;
    public static final int player_ui_subtitle = 2131297368;
    public static final int previous_btn = 2131297373;
    public static final int progressBar = 2131297374;
    public static final int progress_circular = 2131297376;
    public static final int progress_horizontal = 2131297377;
    public static final int pvPlus = 2131297378;
    public static final int pvSub = 2131297379;
    public static final int radio = 2131297387;
    public static final int rateRecycle = 2131297390;
    public static final int rate_video = 2131297392;
    public static final int rbCustom = 2131297395;
    public static final int rbGif = 2131297396;
    /**
     * rbHW (2131297397) sits just before the rbMin group because the names are ordered as text.
     * Being next in value does not put it in the same group.
     */
    public static final int rbHW = 2131297397;
    /**
     * rbMin15, rbMin30, rbMin45 and rbMin60 are 2131297398 to 2131297401. The numbers in the names
     * do not relate to the values: rbMin30 is rbMin15 + 1, not + 15.
     */
    public static final int rbMin15 = 2131297398;
    public static final int rbMin30 = 2131297399;
    public static final int rbMin45 = 2131297400;
    public static final int rbMin60 = 2131297401;
    public static final int rbSW = 2131297402;
    public static final int rbTurnOff = 2131297403;
    public static final int rbVideo = 2131297404;
    public static final int re_audio_detach_process_txt = 2131297405;
    public static final int rectangle = 2131297423;
    public static final int recyclerView = 2131297425;
    public static final int remakeTv = 2131297430;
    public static final int rg = 2131297441;
    public static final int rgDecoder = 2131297442;
    public static final int right = 2131297443;
    public static final int right_icon = 2131297446;
    public static final int right_side = 2131297447;
    /**
     * rounded_rectangle (2131297454) is declared before root (2131297449) but has the larger
     * value, and routerCancelTv continues at 2131297455. Neither declaration order nor text order
     * of names reliably tracks value order.
     */
    public static final int rounded_rectangle = 2131297454;
    public static final int root = 2131297449;
    public static final int routerCancelTv = 2131297455;
    public static final int routerDeviceCl = 2131297456;
    public static final int routerDeviceFl = 2131297457;
    public static final int routerDeviceProgressBar = 2131297458;
    public static final int routerDeviceTv = 2131297459;
    public static final int routerDisconnectTv = 2131297460;
    public static final int routerHelpFl = 2131297461;
    public static final int routerHelpTv = 2131297462;
    public static final int routerLoadFl = 2131297463;
    public static final int routerLoadIv = 2131297464;
    public static final int routerWifiFl = 2131297465;
    public static final int routerWifiTv = 2131297466;
    public static final int rvEqualizer = 2131297468;
    public static final int rvShare = 2131297469;
    public static final int rvStyle = 2131297470;
    public static final int rvSubtitle = 2131297471;
    public static final int sans = 2131297472;
    public static final int save_non_transition_alpha = 2131297474;
    public static final int scale_button = 2131297478;
    public static final int screen = 2131297495;
    public static final int scrollIndicatorDown = 2131297497;
    public static final int scrollIndicatorUp = 2131297498;
    public static final int scrollView = 2131297499;
    public static final int scrollable = 2131297500;
    public static final int searchAgain = 2131297506;
    public static final int search_badge = 2131297513;
    public static final int search_bar = 2131297514;
    public static final int search_button = 2131297515;
    public static final int search_close_btn = 2131297516;
    public static final int search_edit_frame = 2131297517;
    public static final int search_go_btn = 2131297518;
    public static final int search_mag_icon = 2131297519;
    public static final int search_plate = 2131297520;
    public static final int search_src_text = 2131297521;
    public static final int search_voice_btn = 2131297522;
    /**
     * seekBar (2131297523), seek_bar (2131297527) and seekbar (2131297529) are three distinct
     * identifiers. Each call site must use the one whose value it expects.
     */
    public static final int seekBar = 2131297523;
    public static final int seekBarBassBooster = 2131297524;
    public static final int seekBarContainer = 2131297525;
    public static final int seekVirtualizer = 2131297526;
    public static final int seek_bar = 2131297527;
    public static final int seek_bar_indicators = 2131297528;
    public static final int seekbar = 2131297529;
    public static final int select_dialog_listview = 2131297542;
    public static final int select_img = 2131297543;
    public static final int selected = 2131297544;
    public static final int selectedLanguageIv = 2131297545;
    public static final int selectedLanguageTv = 2131297546;
    public static final int serif = 2131297567;
    public static final int shortcut = 2131297583;
    public static final int smallLabel = 2131297595;
    public static final int snackbar_action = 2131297596;
    public static final int snackbar_text = 2131297597;
    public static final int spacer = 2131297602;
    public static final int special_effects_controller_view_tag = 2131297603;
    public static final int split_action_bar = 2131297609;
    public static final int spread = 2131297610;
    public static final int spread_inside = 2131297611;
    public static final int square = 2131297612;
    public static final int src_atop = 2131297613;
    public static final int src_in = 2131297614;
    public static final int src_over = 2131297615;
    public static final int standard = 2131297616;
    public static final int start = 2131297617;
    public static final int start_text = 2131297626;
    public static final int start_text_container = 2131297627;
    public static final int stateView = 2131297628;
    public static final int status_bar_latest_event_content = 2131297631;
    public static final int status_text = 2131297632;
    public static final int statusbar_view = 2131297633;
    public static final int stretch = 2131297642;
    public static final int submenuarrow = 2131297643;
    public static final int submit_area = 2131297644;
    public static final int subtitle = 2131297645;
    /**
     * subtitleLayout (2131297646) and subtitle_layout (2131297648) differ only by underscore and
     * case, and they carry different values.
     */
    public static final int subtitleLayout = 2131297646;
    public static final int subtitle_customization_update = 2131297647;
    public static final int subtitle_layout = 2131297648;
    public static final int subtitle_list = 2131297649;
    public static final int subtitle_offset_update = 2131297650;
    public static final int subtitle_view = 2131297651;
    public static final int svgBrightness = 2131297652;
    public static final int svgFast = 2131297653;
    public static final int svgOrientation = 2131297654;
    public static final int svgVolume = 2131297655;
    public static final int svgZoom = 2131297656;
    public static final int swipeLayout = 2131297657;
    public static final int switchEqualizer = 2131297662;
    public static final int switchMirrorMode = 2131297663;
    public static final int switchNightMode = 2131297664;
    public static final int switchSpace = 2131297665;
    public static final int tabMode = 2131297669;
    public static final int tab_host = 2131297670;
    public static final int tag_accessibility_actions = 2131297671;
    public static final int tag_accessibility_clickable_spans = 2131297672;
    public static final int tag_accessibility_heading = 2131297673;
    public static final int tag_accessibility_pane_title = 2131297674;
    public static final int tag_screen_reader_focusable = 2131297675;
    public static final int tag_transition_group = 2131297676;
    public static final int tag_unhandled_key_event_manager = 2131297677;
    public static final int tag_unhandled_key_listeners = 2131297678;
    public static final int text = 2131297683;
    public static final int text2 = 2131297685;
    public static final int textSpacerNoButtons = 2131297690;
    public static final int textSpacerNoTitle = 2131297691;
    public static final int textTitle = 2131297693;
    public static final int textView = 2131297695;
    public static final int text_list_view = 2131297700;
    public static final int textinput_counter = 2131297703;
    public static final int textinput_error = 2131297704;
    public static final int textinput_helper_text = 2131297705;
    public static final int time = 2131297710;
    public static final int timer = 2131297715;
    public static final int title = 2131297716;
    public static final int titleDividerNoCustom = 2131297718;
    public static final int titleTv = 2131297719;
    public static final int title_part = 2131297720;
    public static final int title_template = 2131297722;
    public static final int title_view = 2131297723;
    public static final int toolbar = 2131297725;
    public static final int tooltip = 2131297727;
    public static final int tooltip_container = 2131297728;
    public static final int top = 2131297729;
    public static final int topAreaCl = 2131297730;
    public static final int topPanel = 2131297734;
    public static final int touch_outside = 2131297737;
    public static final int transition_current_scene = 2131297749;
    public static final int transition_layout_save = 2131297750;
    public static final int transition_position = 2131297751;
    public static final int transition_scene_layoutid_cache = 2131297752;
    public static final int transition_transform = 2131297753;
    public static final int translateCl = 2131297754;
    public static final int translateDoneTv = 2131297755;
    public static final int translateHelpFl = 2131297756;
    public static final int translateHelpTv = 2131297757;
    public static final int translateLine = 2131297758;
    public static final int translateNewIv = 2131297759;
    public static final int translateQuestionMarkIv = 2131297760;
    public static final int translateTv = 2131297761;
    public static final int translucent_view = 2131297762;
    public static final int tutorials = 2131297764;
    public static final int tv = 2131297765;
    /**
     * tv1 to tv4 are 2131297766 to 2131297769, right after tv at 2131297765, which is the same
     * shape as the iv group.
     */
    public static final int tv1 = 2131297766;
    public static final int tv2 = 2131297767;
    public static final int tv3 = 2131297768;
    public static final int tv4 = 2131297769;
    public static final int tvBackToVideo = 2131297771;
    public static final int tvBassBooster = 2131297772;
    public static final int tvBrightness = 2131297773;
    public static final int tvBubble = 2131297774;
    public static final int tvBuffering = 2131297775;
    public static final int tvBufferingText = 2131297776;
    /**
     * tvCancel (2131297777) and tvCancle (2131297778) are separate constants. Each is referred to
     * only by its own exact spelling.
     */
    public static final int tvCancel = 2131297777;
    public static final int tvCancle = 2131297778;
    public static final int tvCenterTip = 2131297779;
    /**
     * tvConfim (2131297780) and tvConfirm (2131297781) are likewise two separate constants with
     * adjacent values.
     */
    public static final int tvConfim = 2131297780;
    public static final int tvConfirm = 2131297781;
    public static final int tvContent = 2131297782;
    public static final int tvCurPath = 2131297783;
    public static final int tvCurSubtitleName = 2131297784;
    public static final int tvCustom = 2131297786;
    public static final int tvCustomization = 2131297787;
    public static final int tvDes = 2131297788;
    public static final int tvDevice = 2131297789;
    public static final int tvDownload = 2131297791;
    public static final int tvDuration = 2131297792;
    public static final int tvEndTime = 2131297794;
    public static final int tvFeedback = 2131297795;
    public static final int tvFloderUp = 2131297796;
    public static final int tvGotIt = 2131297797;
    public static final int tvHz = 2131297798;
    public static final int tvInfo = 2131297799;
    public static final int tvLanguage = 2131297800;
    public static final int tvLanguageName = 2131297801;
    public static final int tvLanguageSelect = 2131297802;
    public static final int tvLeftAction = 2131297803;
    public static final int tvLeftTip = 2131297804;
    public static final int tvLoadingMsg = 2131297805;
    public static final int tvLoop = 2131297806;
    public static final int tvMax = 2131297807;
    /**
     * tvMin is 2131297810 and tvMin15 to tvMin60 follow at 2131297811 to 2131297814, matching the
     * order, though not the values, of the rbMin group.
     */
    public static final int tvMin = 2131297810;
    public static final int tvMin15 = 2131297811;
    public static final int tvMin30 = 2131297812;
    public static final int tvMin45 = 2131297813;
    public static final int tvMin60 = 2131297814;
    public static final int tvMirrorMode = 2131297815;
    public static final int tvMsg = 2131297816;
    public static final int tvName = 2131297817;
    public static final int tvNegative = 2131297818;
    public static final int tvNo = 2131297819;
    public static final int tvOK = 2131297820;
    public static final int tvOnLineSubtitle = 2131297821;
    public static final int tvOpenFile = 2131297822;
    public static final int tvOpenSubtitle = 2131297823;
    public static final int tvPlaylist = 2131297826;
    public static final int tvPositive = 2131297827;
    public static final int tvSearch = 2131297828;
    public static final int tvSearchSubtitle = 2131297829;
    public static final int tvSecond = 2131297830;
    public static final int tvSelectDuration = 2131297831;
    public static final int tvSkip = 2131297832;
    public static final int tvSleepTime = 2131297833;
    public static final int tvSpinner = 2131297834;
    public static final int tvStartTime = 2131297835;
    public static final int tvState = 2131297836;
    public static final int tvStyleName = 2131297837;
    public static final int tvSubtitle = 2131297838;
    public static final int tvSwitch = 2131297840;
    public static final int tvSyncAdjuse = 2131297841;
    public static final int tvSyncTime = 2131297842;
    public static final int tvTag = 2131297843;
    public static final int tvTip = 2131297844;
    public static final int tvTips = 2131297845;
    public static final int tvTitle = 2131297846;
    public static final int tvToEnd = 2131297847;
    public static final int tvTrackName = 2131297848;
    public static final int tvTurnOff = 2131297849;
    public static final int tvUpNext = 2131297850;
    public static final int tvVideoName = 2131297851;
    public static final int tvVirtualizer = 2131297852;
    public static final int tvVolume = 2131297853;
    public static final int tvZoomSize = 2131297854;
    public static final int tv_prompt = 2131297857;
    public static final int txt_video_rate = 2131297860;
    public static final int unchecked = 2131297862;
    public static final int uniform = 2131297863;
    public static final int unlabeled = 2131297864;
    public static final int up = 2131297865;
    public static final int update_show_float = 2131297868;
    public static final int videoClipView = 2131297873;
    public static final int videoRecorderView = 2131297876;
    public static final int video_More = 2131297880;
    public static final int video_list = 2131297881;
    public static final int video_rate_layout = 2131297882;
    public static final int video_seekbar_surface = 2131297883;
    public static final int video_seekbar_txt = 2131297884;
    public static final int video_seekbar_txt2 = 2131297885;
    public static final int video_track_layout = 2131297886;
    public static final int video_track_list = 2131297887;
    public static final int viewColor = 2131297888;
    public static final int viewNightMode = 2131297889;
    public static final int viewSelect = 2131297892;
    public static final int viewStubFastWardClick = 2131297893;
    public static final int viewStubFastWardTitle = 2131297894;
    public static final int viewStubLeftTip = 2131297895;
    /**
     * The viewStub fields (2131297893 to 2131297896) and view_stub_ fields (2131297899 to
     * 2131297905) use different spellings and do not share a range, so each is looked up by its
     * full name.
     */
    public static final int viewStubVolumeBrightness = 2131297896;
    public static final int view_offset_helper = 2131297897;
    public static final int view_stub_gesture_guide = 2131297899;
    public static final int view_stub_pure_audio_land = 2131297900;
    public static final int view_stub_pure_audio_portrait = 2131297901;
    public static final int view_stub_recorder = 2131297902;
    public static final int view_stub_repeat = 2131297903;
    public static final int view_stub_seekbar_imgbg = 2131297904;
    public static final int view_stub_switch_next = 2131297905;
    public static final int view_tree_lifecycle_owner = 2131297906;
    public static final int view_tree_saved_state_registry_owner = 2131297907;
    public static final int view_tree_view_model_store_owner = 2131297908;
    public static final int visible = 2131297910;
    public static final int visible_removing_fragment_view_tag = 2131297911;
    public static final int volume_item_container = 2131297912;
    public static final int wide = 2131297921;
    public static final int wrap = 2131297941;
    public static final int wrap_content = 2131297942;
    /**
     * wvHour (2131297949) and wvMin (2131297950) are the two largest values here. Like every value
     * in this class they are positive and well below Integer.MAX_VALUE (2147483647), so they fit
     * in an int with no overflow.
     */
    public static final int wvHour = 2131297949;
    public static final int wvMin = 2131297950;

    static {
        // Runs once, when the class is initialized, which is the first time any of the six blank
        // finals is read or some other initialization trigger occurs. Until it finishes, those
        // fields hold their default value 0. A read that happens during a circular initialization
        // could observe that 0.
        audio_notify_audio_name = 2131296466;
        audio_notify_close = 2131296468;
        audio_notify_img = 2131296469;
        audio_notify_next = 2131296470;
        audio_notify_prev = 2131296471;
        // This last assignment gives audio_notify_state 2131296472. That completes the consecutive
        // run 2131296466 to 2131296472 shared with audio_notify_bg.
        audio_notify_state = 2131296472;
    }
}
