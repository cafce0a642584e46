package top.zibin.luban;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int color_1E49A1_stock = 2131099816;

    public static final int color_3487ED = 2131099817;

    public static final int color_395FAD_stock = 2131099818;

    public static final int color_506BA2 = 2131099819;

    public static final int color_E2E7F3 = 2131099822;

    public static final int color_tag_bg_o = 2131099827;

    public static final int image_browser_top_bg_color = 2131099972;

    public static final int shape_card_position_o = 2131100164;

    public static final int theme_color_badge_b = 2131100205;

    public static final int theme_color_bg_FEF1E7 = 2131100210;

    public static final int theme_color_bg_FFF3E4 = 2131100211;

    public static final int theme_color_bg_FFF7EE = 2131100212;

    public static final int theme_color_btn_disable_b = 2131100220;

    public static final int theme_color_btn_disable_o = 2131100221;

    public static final int theme_color_btn_enable_b = 2131100222;

    public static final int theme_color_btn_enable_o = 2131100223;

    public static final int theme_color_btn_kfyq = 2131100224;

    public static final int theme_color_btn_kfyq_qrcode = 2131100225;

    public static final int theme_color_btn_three_2th = 2131100226;

    public static final int theme_color_dot_indicator = 2131100227;

    public static final int theme_color_filter_tips_bg_p = 2131100228;

    public static final int theme_color_filter_tips_bg_s = 2131100229;

    public static final int theme_color_filter_tips_text_p = 2131100230;

    public static final int theme_color_filter_tips_text_s = 2131100231;

    public static final int theme_color_grey_FFE39B71 = 2131100235;

    public static final int theme_color_input_cursor = 2131100238;

    public static final int theme_color_main_FFFFF3E4 = 2131100242;

    public static final int theme_color_main_blue_1A4071F9 = 2131100243;

    public static final int theme_color_main_blue_1E49A1 = 2131100244;

    public static final int theme_color_main_blue_204CC9 = 2131100245;

    public static final int theme_color_main_blue_2E5DDF = 2131100246;

    public static final int theme_color_main_blue_4071F9 = 2131100247;

    public static final int theme_color_main_blue_7F2E5DDF = 2131100248;

    public static final int theme_color_main_blue_EFF4FF = 2131100249;

    public static final int theme_color_main_blue_disable = 2131100250;

    public static final int theme_color_main_orange_630B = 2131100252;

    public static final int theme_color_main_orange_770F = 2131100253;

    public static final int theme_color_main_orange_9416 = 2131100254;

    public static final int theme_color_main_orange_A02E = 2131100255;

    public static final int theme_color_main_orange_A7223 = 2131100256;

    public static final int theme_color_main_orange_FBB985_unable = 2131100258;

    public static final int theme_color_main_orange_FF9920 = 2131100259;

    public static final int theme_color_ml_text_p = 2131100260;

    public static final int theme_color_ml_text_s = 2131100261;

    public static final int theme_color_navbar_font = 2131100262;

    public static final int theme_color_navbar_searchbg = 2131100263;

    public static final int theme_color_navbar_tab_indicator_blue = 2131100264;

    public static final int theme_color_navbar_tab_indicator_white = 2131100265;

    public static final int theme_color_number_input = 2131100266;

    public static final int theme_color_primary_highlight = 2131100267;

    public static final int theme_color_primary_light = 2131100268;

    public static final int theme_color_primary_mid = 2131100269;

    public static final int theme_color_secondary_highlight = 2131100270;

    public static final int theme_color_secondary_light = 2131100271;

    public static final int theme_color_secondary_mid = 2131100272;

    public static final int theme_color_setting_btn = 2131100273;

    public static final int theme_color_setting_swith_color_open = 2131100274;

    public static final int theme_color_tag_bg_o = 2131100275;

    public static final int theme_color_tag_solid_b = 2131100276;

    public static final int theme_color_tag_solid_o = 2131100277;

    public static final int theme_color_tag_stroke_b = 2131100278;

    public static final int theme_color_tag_stroke_o = 2131100279;

    public static final int theme_color_tag_text_b = 2131100280;

    public static final int theme_color_tag_text_o = 2131100281;

    public static final int theme_color_text_FDBB87 = 2131100284;

    public static final int theme_color_tip_ffff = 2131100296;

    public static final int theme_color_tips_bg = 2131100297;

    public static final int theme_color_tips_bg_2 = 2131100298;

    public static final int theme_color_tips_blue_bg = 2131100299;

    public static final int theme_color_tips_blue_text = 2131100300;

    public static final int theme_color_tips_text = 2131100301;

    public static final int theme_color_tips_text_2 = 2131100302;

    public static final int theme_color_yqzc_head_text = 2131100303;
  }

  public static final class dimen {
    private dimen() {}

    public static final int common_radius = 2131165322;
  }

  public static final class drawable {
    private drawable() {}

    public static final int badge_discount = 2131230861;

    public static final int bg_menu = 2131230889;

    public static final int box_blue_selected = 2131230904;

    public static final int box_blue_selected2 = 2131230905;

    public static final int box_default = 2131230907;

    public static final int box_orange_selected = 2131230914;

    public static final int btn_common_blue_disable = 2131230922;

    public static final int btn_common_blue_nor = 2131230923;

    public static final int button_photograph_blue = 2131230938;

    public static final int button_photograph_yellow = 2131230939;

    public static final int button_txsp = 2131230940;

    public static final int button_txsp_disabled = 2131230941;

    public static final int cellphone_image = 2131230963;

    public static final int check_inventory = 2131231010;

    public static final int check_orange = 2131231011;

    public static final int check_orange_rounded = 2131231012;

    public static final int checkbox_selector_setting = 2131231015;

    public static final int client_tag_close = 2131231019;

    public static final int defaultpage_image_sswjg_h = 2131231096;

    public static final int defaultpage_image_wlyc_h = 2131231097;

    public static final int defaultpage_image_wlyc_o = 2131231098;

    public static final int defaultpage_image_zwcgd_b = 2131231099;

    public static final int defaultpage_image_zwdd_o = 2131231100;

    public static final int defaultpage_image_zwdz_h = 2131231101;

    public static final int defaultpage_image_zwgys_b = 2131231102;

    public static final int defaultpage_image_zwkh_o = 2131231103;

    public static final int defaultpage_image_zwsj_b = 2131231104;

    public static final int defaultpage_image_zwsj_h = 2131231105;

    public static final int defaultpage_image_zwsj_o = 2131231106;

    public static final int defaultpage_image_zwsp_b = 2131231107;

    public static final int defaultpage_image_zwsp_h = 2131231108;

    public static final int defaultpage_image_zwsp_o = 2131231109;

    public static final int documentdetails_navbar_bg_1 = 2131231117;

    public static final int documentdetails_navbar_bg_2 = 2131231118;

    public static final int dot = 2131231119;

    public static final int dot_delete = 2131231120;

    public static final int dz_bg_default = 2131231122;

    public static final int fund_topbg_1 = 2131231133;

    public static final int guidepage_image_sjgd = 2131231153;

    public static final int guidepage_image_ydkd = 2131231154;

    public static final int guidepage_image_znyx = 2131231155;

    public static final int icon_add_orange = 2131231235;

    public static final int icon_bjdd = 2131231247;

    public static final int icon_bjdd_disabled = 2131231248;

    public static final int icon_currentposition = 2131231256;

    public static final int icon_cxsc = 2131231257;

    public static final int icon_delete = 2131231259;

    public static final int icon_dzdj = 2131231264;

    public static final int icon_erweima = 2131231267;

    public static final int icon_fzkd = 2131231276;

    public static final int icon_gaibiaoqian = 2131231277;

    public static final int icon_gaifenlei = 2131231278;

    public static final int icon_gaijiage = 2131231279;

    public static final int icon_ggywy = 2131231282;

    public static final int icon_ksfk = 2131231284;

    public static final int icon_ksfk_disabled = 2131231285;

    public static final int icon_kssk = 2131231286;

    public static final int icon_kssk_disabled = 2131231287;

    public static final int icon_location = 2131231290;

    public static final int icon_masd = 2131231291;

    public static final int icon_ml = 2131231293;

    public static final int icon_plqy = 2131231300;

    public static final int icon_qxdd = 2131231303;

    public static final int icon_sddd = 2131231312;

    public static final int icon_shangjia = 2131231319;

    public static final int icon_share = 2131231320;

    public static final int icon_sjwz = 2131231322;

    public static final int icon_tqcgd = 2131231329;

    public static final int icon_tqcgd_disabled = 2131231330;

    public static final int icon_tuihuo = 2131231331;

    public static final int icon_tuikuan = 2131231332;

    public static final int icon_txsp = 2131231334;

    public static final int icon_voice_white_close = 2131231336;

    public static final int icon_voice_white_open = 2131231337;

    public static final int icon_wxck = 2131231339;

    public static final int icon_xiajia = 2131231341;

    public static final int icon_xzdd = 2131231344;

    public static final int icon_zpqx = 2131231348;

    public static final int image_bhbxs = 2131231352;

    public static final int image_browser_icon_delete = 2131231353;

    public static final int image_hbxs = 2131231357;

    public static final int image_ksxz = 2131231359;

    public static final int image_slogan = 2131231366;

    public static final int image_ssjy = 2131231367;

    public static final int image_upgrade = 2131231369;

    public static final int image_wzxz = 2131231371;

    public static final int image_zjss = 2131231378;

    public static final int imagetext_icon_delete = 2131231379;

    public static final int img = 2131231383;

    public static final int inventory_button_txsp = 2131231391;

    public static final int inventory_details_topbg_1 = 2131231392;

    public static final int inventory_details_topbg_2 = 2131231393;

    public static final int inventory_icon_sort_high = 2131231396;

    public static final int inventory_icon_sort_low = 2131231397;

    public static final int inventory_select = 2131231401;

    public static final int inventory_suspendbutton_scan = 2131231404;

    public static final int inventory_suspendbutton_scan_disable = 2131231405;

    public static final int inventory_tabbar_icon_dd_selected = 2131231406;

    public static final int inventory_tabbar_icon_kc_selected = 2131231407;

    public static final int inventory_tabbar_icon_kd_selected = 2131231408;

    public static final int inventory_tips_icon_close = 2131231409;

    public static final int invite_bg = 2131231411;

    public static final int ksxz_icon_add_orange = 2131231432;

    public static final int ksxz_icon_pladd_orange = 2131231434;

    public static final int loading_screen = 2131231462;

    public static final int login_box_default = 2131231467;

    public static final int login_box_selected = 2131231468;

    public static final int login_button_bg = 2131231469;

    public static final int login_logo_h = 2131231477;

    public static final int logo_512 = 2131231478;

    public static final int logo_hxb_small = 2131231479;

    public static final int logo_hxb_white = 2131231480;

    public static final int m_market_topbg_1 = 2131231487;

    public static final int market_icon_close_blue = 2131231506;

    public static final int market_icon_sort_high_blue = 2131231516;

    public static final int market_icon_sort_high_orange = 2131231518;

    public static final int market_icon_sort_low_blue = 2131231519;

    public static final int market_icon_sort_low_orange = 2131231521;

    public static final int market_icon_triangle_select = 2131231522;

    public static final int market_image_blue_select = 2131231523;

    public static final int market_image_select = 2131231524;

    public static final int market_suspendbutton_scan = 2131231529;

    public static final int market_suspendbutton_scan_packup = 2131231530;

    public static final int market_topbg_1 = 2131231531;

    public static final int market_topbg_3 = 2131231532;

    public static final int marketing_home_icon_jrsc = 2131231535;

    public static final int marketing_home_icon_khyq = 2131231536;

    public static final int marketing_storepromotion_cover = 2131231541;

    public static final int menu_bg_blue = 2131231562;

    public static final int menu_bg_orange = 2131231563;

    public static final int menu_icon_dpewm = 2131231564;

    public static final int menu_icon_fund = 2131231565;

    public static final int menu_icon_inventory = 2131231567;

    public static final int menu_icon_invite = 2131231568;

    public static final int menu_icon_market = 2131231569;

    public static final int menu_icon_marketing = 2131231570;

    public static final int menu_icon_procurement = 2131231571;

    public static final int menu_icon_set = 2131231572;

    public static final int menu_icon_statement = 2131231573;

    public static final int nav_color_bg = 2131231595;

    public static final int navbar_bg_1 = 2131231596;

    public static final int navbar_bg_2 = 2131231597;

    public static final int navbar_icon_add_default = 2131231598;

    public static final int navbar_icon_back_default = 2131231599;

    public static final int navbar_icon_back_undefault = 2131231600;

    public static final int navbar_icon_back_white = 2131231601;

    public static final int navbar_icon_calendar_default = 2131231602;

    public static final int navbar_icon_classify_default = 2131231603;

    public static final int navbar_icon_delete_default = 2131231604;

    public static final int navbar_icon_download_default = 2131231605;

    public static final int navbar_icon_dzdzd_default = 2131231606;

    public static final int navbar_icon_edit_default = 2131231607;

    public static final int navbar_icon_explain_default = 2131231608;

    public static final int navbar_icon_gbxxts_default = 2131231609;

    public static final int navbar_icon_menu_default = 2131231610;

    public static final int navbar_icon_qtsz_default = 2131231611;

    public static final int navbar_icon_quickreplenishment_default = 2131231612;

    public static final int navbar_icon_scan_default = 2131231613;

    public static final int navbar_icon_screen_default = 2131231614;

    public static final int navbar_icon_search_default = 2131231615;

    public static final int navbar_icon_set_default = 2131231616;

    public static final int navbar_icon_share_default = 2131231617;

    public static final int navbar_icon_sort_default = 2131231618;

    public static final int navbar_icon_turn_default = 2131231619;

    public static final int navbar_icon_xxts_default = 2131231620;

    public static final int ordershare_bg = 2131231641;

    public static final int p_button_txsp = 2131231643;

    public static final int p_button_txsp_disabled = 2131231644;

    public static final int p_dd_topbg_part_order_1 = 2131231645;

    public static final int p_dd_topbg_part_order_2 = 2131231646;

    public static final int p_gys_detail_topbg = 2131231648;

    public static final int p_icon_bjdd = 2131231651;

    public static final int p_icon_dzdj = 2131231652;

    public static final int p_icon_fzkd = 2131231656;

    public static final int p_icon_ggywy = 2131231657;

    public static final int p_icon_plqy = 2131231659;

    public static final int p_icon_qxdd = 2131231662;

    public static final int p_icon_tqcgd = 2131231666;

    public static final int p_icon_tqcgd_disabled = 2131231667;

    public static final int p_icon_tuihuo = 2131231668;

    public static final int p_icon_txsp = 2131231669;

    public static final int p_market_suspendbutton_scan = 2131231672;

    public static final int p_market_suspendbutton_scan_packup = 2131231673;

    public static final int p_market_top1_1 = 2131231674;

    public static final int p_market_top1_2 = 2131231675;

    public static final int p_market_top_3 = 2131231676;

    public static final int p_tabbar_icon_dd_selected = 2131231683;

    public static final int p_tabbar_icon_gys_selected = 2131231684;

    public static final int p_tabbar_icon_kd_selected = 2131231685;

    public static final int p_tabbar_icon_more = 2131231686;

    public static final int p_tabbar_icon_sp_selected = 2131231687;

    public static final int post_mobile_image = 2131231702;

    public static final int postbox_image = 2131231703;

    public static final int postbox_image_wkt = 2131231705;

    public static final int procurement_icon_ml = 2131231716;

    public static final int register_icon_location = 2131231802;

    public static final int rhzf_image_1 = 2131231806;

    public static final int rhzf_image_2 = 2131231807;

    public static final int rhzf_image_3 = 2131231808;

    public static final int rhzf_image_4 = 2131231809;

    public static final int s_button_txsp = 2131231815;

    public static final int s_button_txsp_disabled = 2131231816;

    public static final int s_market_suspendbutton_scan = 2131231822;

    public static final int s_market_suspendbutton_scan_packup = 2131231823;

    public static final int select_blue = 2131231859;

    public static final int select_darkblue = 2131231860;

    public static final int select_orange = 2131231861;

    public static final int set_icon_czsz = 2131231869;

    public static final int set_icon_dpxx = 2131231870;

    public static final int set_icon_dysz = 2131231871;

    public static final int set_icon_gywm = 2131231872;

    public static final int set_icon_rhzf = 2131231873;

    public static final int set_icon_scsz = 2131231874;

    public static final int set_icon_spsx = 2131231875;

    public static final int set_icon_wdzh = 2131231876;

    public static final int set_icon_xtsz = 2131231877;

    public static final int set_icon_zhqx = 2131231878;

    public static final int shape_company_banner_server = 2131231918;

    public static final int smallarrows_gray_unfold = 2131231951;

    public static final int smallarrows_orange_packup = 2131231953;

    public static final int smallarrows_white_unfold_ = 2131231957;

    public static final int storeinformation_banner_bg = 2131231974;

    public static final int storeinformation_icon_edition = 2131231976;

    public static final int storeshare_icon_save = 2131231979;

    public static final int switch_on_normal = 2131231981;

    public static final int tabbar_icon_dd_default = 2131231988;

    public static final int tabbar_icon_dd_selected = 2131231989;

    public static final int tabbar_icon_gys_default = 2131231990;

    public static final int tabbar_icon_gys_selected = 2131231991;

    public static final int tabbar_icon_kc_default = 2131231992;

    public static final int tabbar_icon_kc_selected = 2131231993;

    public static final int tabbar_icon_kd_default = 2131231994;

    public static final int tabbar_icon_kd_selected = 2131231995;

    public static final int tabbar_icon_kh_default = 2131231996;

    public static final int tabbar_icon_kh_selected = 2131231997;

    public static final int tabbar_icon_more = 2131231998;

    public static final int tabbar_icon_sp_default = 2131231999;

    public static final int tabbar_icon_sp_selected = 2131232000;

    public static final int tag_online = 2131232002;

    public static final int tag_xsxj = 2131232005;

    public static final int tips_icon_close = 2131232010;

    public static final int yqzc_image_1 = 2131232084;

    public static final int yqzc_option_gzhxb = 2131232085;

    public static final int yqzc_option_gzxcx = 2131232086;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int market_topbg_1 = 2131623939;
  }

  public static final class raw {
    private raw() {}

    public static final int new_msg_new = 2131755008;

    public static final int new_order_new = 2131755009;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 2131820956;

    public static final int application_name = 2131820958;

    public static final int customer_service_phone_call = 2131821103;

    public static final int customer_service_phone_show = 2131821104;

    public static final int share_slogan = 2131821583;

    public static final int slogan = 2131821588;

    public static final int yqzc_slogan = 2131821693;
  }
}
