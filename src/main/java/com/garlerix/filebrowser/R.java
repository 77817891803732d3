package com.garlerix.filebrowser;

public final class R {

    public static final class anim {
        public static final int fade = 2130968576;
        public static final int layout_ani_fade = 2130968577;
    }

    public static final class array {
        public static final int file_operations;
        public static final int open_file_choice;

        static {
            file_operations = 2131230721;
            open_file_choice = 2131230720;
        }
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int about_icon = 2130837504;
        public static final int about_icon2 = 2130837505;
        public static final int about_icon_swap = 2130837506;
        public static final int aboutbg = 2130837507;
        public static final int af_auto = 2130837508;
        public static final int af_dyn = 2130837509;
        public static final int af_group = 2130837510;
        public static final int af_single = 2130837511;
        public static final int alert_dialog_icon = 2130837512;
        public static final int back_icon = 2130837513;
        public static final int cam_icon = 2130837514;
        public static final int cam_icon2 = 2130837515;
        public static final int cam_icon_swap = 2130837516;
        public static final int cancel_icon = 2130837517;
        public static final int cart = 2130837518;
        public static final int checkbox = 2130837519;
        public static final int checkbox_bg = 2130837520;
        public static final int checkbox_label_background = 2130837521;
        public static final int checkbox_off_background = 2130837522;
        public static final int checkbox_off_background_focus_yellow = 2130837523;
        public static final int checkbox_on_background = 2130837524;
        public static final int checkbox_on_background_focus_yellow = 2130837525;
        public static final int clipboard = 2130837526;
        public static final int download = 2130837527;
        public static final int edit_icon = 2130837528;
        public static final int edit_icon2 = 2130837529;
        public static final int edit_icon_swap = 2130837530;
        public static final int eraser = 2130837531;
        public static final int eraser_mini_off = 2130837532;
        public static final int eraser_mini_on = 2130837533;
        public static final int exposure = 2130837534;
        public static final int facebook = 2130837535;
        public static final int fb_icon = 2130837536;
        public static final int fb_icon2 = 2130837537;
        public static final int fb_icon_swap = 2130837538;
        public static final int fileicon;
        public static final int flash_auto = 2130837540;
        public static final int flash_off = 2130837541;
        public static final int flash_on = 2130837542;
        public static final int flash_redeye = 2130837543;
        public static final int flash_torch = 2130837544;
        public static final int focus_frame = 2130837545;
        public static final int focus_frame_ok = 2130837546;
        public static final int focus_macro = 2130837547;
        public static final int focus_tele = 2130837548;
        public static final int folder_icon = 2130837549;
        public static final int foldericon;
        public static final int gal_bg = 2130837551;
        public static final int gal_icon = 2130837552;
        public static final int gal_icon2 = 2130837553;
        public static final int gal_icon_swap = 2130837554;
        public static final int gal_menu_butt = 2130837555;
        public static final int gall_icon = 2130837556;
        public static final int gft1 = 2130837557;
        public static final int gft2 = 2130837558;
        public static final int gft3 = 2130837559;
        public static final int gft4 = 2130837560;
        public static final int gft5 = 2130837561;
        public static final int gft6 = 2130837562;
        public static final int gft7 = 2130837563;
        public static final int grafity_tab = 2130837564;
        public static final int hue_tattoo_icon = 2130837565;
        public static final int ic_action_search = 2130837566;
        public static final int ic_launcher = 2130837567;
        public static final int ic_menu_camera = 2130837568;
        public static final int ic_menu_gallery = 2130837569;
        public static final int ic_menu_report_image = 2130837570;
        public static final int icon = 2130837571;
        public static final int input_add = 2130837572;
        public static final int iso = 2130837573;
        public static final int jpn1 = 2130837574;
        public static final int jpn10 = 2130837575;
        public static final int jpn11 = 2130837576;
        public static final int jpn2 = 2130837577;
        public static final int jpn3 = 2130837578;
        public static final int jpn4 = 2130837579;
        public static final int jpn5 = 2130837580;
        public static final int jpn6 = 2130837581;
        public static final int jpn7 = 2130837582;
        public static final int jpn8 = 2130837583;
        public static final int jpn9 = 2130837584;
        public static final int logo = 2130837585;
        public static final int meter_avg = 2130837586;
        public static final int meter_cen = 2130837587;
        public static final int meter_spot = 2130837588;
        public static final int mirror_icon = 2130837589;
        public static final int ok_icon = 2130837590;
        public static final int op_icon = 2130837591;
        public static final int op_icon2 = 2130837592;
        public static final int opt_icon_swap = 2130837593;
        public static final int parrent_folder = 2130837594;
        public static final int picicon;
        public static final int playstore = 2130837596;
        public static final int q_jpg = 2130837597;
        public static final int q_raw = 2130837598;
        public static final int q_rawjpg = 2130837599;
        public static final int retake_icon = 2130837600;
        public static final int rotate = 2130837601;
        public static final int share = 2130837602;
        public static final int shutter = 2130837603;
        public static final int shutter_press = 2130837604;
        public static final int size_l = 2130837605;
        public static final int size_m = 2130837606;
        public static final int size_s = 2130837607;
        public static final int sound_off = 2130837608;
        public static final int sound_on = 2130837609;
        public static final int star = 2130837610;
        public static final int store_icon = 2130837611;
        public static final int store_icon2 = 2130837612;
        public static final int store_menu_swap = 2130837613;
        public static final int tab_favor = 2130837614;
        public static final int tab_japanese = 2130837615;
        public static final int tab_thai = 2130837616;
        public static final int tab_urban = 2130837617;
        public static final int tab_vine = 2130837618;
        public static final int tattoo_icon = 2130837619;
        public static final int tattoo_icon2 = 2130837620;
        public static final int tattoo_icon_swap = 2130837621;
        public static final int tattoo_picker = 2130837622;
        public static final int tattoo_rotate = 2130837623;
        public static final int tb1 = 2130837624;
        public static final int tb10 = 2130837625;
        public static final int tb11 = 2130837626;
        public static final int tb12 = 2130837627;
        public static final int tb13 = 2130837628;
        public static final int tb14 = 2130837629;
        public static final int tb15 = 2130837630;
        public static final int tb16 = 2130837631;
        public static final int tb17 = 2130837632;
        public static final int tb18 = 2130837633;
        public static final int tb19 = 2130837634;
        public static final int tb2 = 2130837635;
        public static final int tb20 = 2130837636;
        public static final int tb21 = 2130837637;
        public static final int tb22 = 2130837638;
        public static final int tb23 = 2130837639;
        public static final int tb24 = 2130837640;
        public static final int tb25 = 2130837641;
        public static final int tb26 = 2130837642;
        public static final int tb27 = 2130837643;
        public static final int tb28 = 2130837644;
        public static final int tb29 = 2130837645;
        public static final int tb3 = 2130837646;
        public static final int tb30 = 2130837647;
        public static final int tb31 = 2130837648;
        public static final int tb32 = 2130837649;
        public static final int tb33 = 2130837650;
        public static final int tb34 = 2130837651;
        public static final int tb4 = 2130837652;
        public static final int tb5 = 2130837653;
        public static final int tb6 = 2130837654;
        public static final int tb7 = 2130837655;
        public static final int tb8 = 2130837656;
        public static final int tb9 = 2130837657;
        public static final int th1 = 2130837658;
        public static final int th2 = 2130837659;
        public static final int th3 = 2130837660;
        public static final int th4 = 2130837661;
        public static final int th5 = 2130837662;
        public static final int th6 = 2130837663;
        public static final int th7 = 2130837664;
        public static final int th8 = 2130837665;
        public static final int th9 = 2130837666;
        public static final int transparent = 2130837667;
        public static final int trash = 2130837668;
        public static final int tribal_tab = 2130837669;
        public static final int u1 = 2130837670;
        public static final int u10 = 2130837671;
        public static final int u11 = 2130837672;
        public static final int u12 = 2130837673;
        public static final int u13 = 2130837674;
        public static final int u14 = 2130837675;
        public static final int u15 = 2130837676;
        public static final int u16 = 2130837677;
        public static final int u17 = 2130837678;
        public static final int u18 = 2130837679;
        public static final int u2 = 2130837680;
        public static final int u3 = 2130837681;
        public static final int u4 = 2130837682;
        public static final int u5 = 2130837683;
        public static final int u6 = 2130837684;
        public static final int u7 = 2130837685;
        public static final int u8 = 2130837686;
        public static final int u9 = 2130837687;
        public static final int user_tab = 2130837688;
        public static final int user_tab_hd = 2130837689;
        public static final int v1 = 2130837690;
        public static final int v2 = 2130837691;
        public static final int v3 = 2130837692;
        public static final int v4 = 2130837693;
        public static final int v5 = 2130837694;
        public static final int v6 = 2130837695;
        public static final int v7 = 2130837696;
        public static final int v8 = 2130837697;
        public static final int warning = 2130837698;
        public static final int wb_awb = 2130837699;
        public static final int wb_clound = 2130837700;
        public static final int wb_custom = 2130837701;
        public static final int wb_flash = 2130837702;
        public static final int wb_fluorescent = 2130837703;
        public static final int wb_shade = 2130837704;
        public static final int wb_sun = 2130837705;
        public static final int wb_tungstan = 2130837706;
        public static final int wb_warm_fluorescent = 2130837707;
        public static final int zoom_in = 2130837708;
        public static final int zoom_out = 2130837709;

        static {
            fileicon = 2130837539;
            foldericon = 2130837550;
            picicon = 2130837595;
        }
    }

    public static final class id {
        public static final int ImageButton02 = 2131361827;
        public static final int ImageView01 = 2131361793;
        public static final int LinearLayout01 = 2131361792;
        public static final int LinearLayout03 = 2131361819;
        public static final int RootView = 2131361872;
        public static final int RootViewGalMenu = 2131361874;
        public static final int ScrollView01 = 2131361800;
        public static final int TabHost01 = 2131361922;
        public static final int TabHostGal = 2131361879;
        public static final int TableLayout01 = 2131361802;
        public static final int TableRow01 = 2131361803;
        public static final int TextView01 = 2131361794;
        public static final int TextView02 = 2131361804;
        public static final int aboutLog = 2131361801;
        public static final int aboutMenuButt = 2131361908;
        public static final int about_buy = 2131361799;
        public static final int abt_facebooktxt = 2131361796;
        public static final int adcontent;
        public static final int af_butt = 2131361821;
        public static final int camMenuButt = 2131361900;
        public static final int camPreHolder = 2131361838;
        public static final int cam_panel_bar = 2131361836;
        public static final int cam_preview = 2131361839;
        public static final int cameraUICtrl = 2131361813;
        public static final int camera_butt = 2131361915;
        public static final int cart = 2131361798;
        public static final int choiceCam = 2131361890;
        public static final int choiceGal = 2131361891;
        public static final int chsrBackButt = 2131361909;
        public static final int clearExtraButt;
        public static final int clilpboardLayout = 2131361861;
        public static final int clipboardButt;
        public static final int currDirName;
        public static final int diag_input_text;
        public static final int editCancelButt = 2131361848;
        public static final int editEraser = 2131361849;
        public static final int editHue = 2131361842;
        public static final int editMenuButt = 2131361901;
        public static final int editMirror = 2131361843;
        public static final int editOkButt = 2131361847;
        public static final int editPicRotate = 2131361850;
        public static final int editPickTatt = 2131361846;
        public static final int editPicture = 2131361854;
        public static final int editRotate = 2131361844;
        public static final int editTattoo = 2131361841;
        public static final int editTrans = 2131361845;
        public static final int editZoomin = 2131361851;
        public static final int editZoomout = 2131361852;
        public static final int eraser_butt = 2131361816;
        public static final int fb_like = 2131361797;
        public static final int feedbackMenuButt = 2131361907;
        public static final int fileicon;
        public static final int filename;
        public static final int flash_butt = 2131361822;
        public static final int focus_frame = 2131361826;
        public static final int folder_butt = 2131361918;
        public static final int galLOMenuHolder = 2131361875;
        public static final int galListFavTat = 2131361886;
        public static final int galListGrafityTat = 2131361884;
        public static final int galListJapanese = 2131361885;
        public static final int galListThaiTat = 2131361882;
        public static final int galListTribalTat = 2131361881;
        public static final int galListUrbanTat = 2131361880;
        public static final int galListUserTatt = 2131361887;
        public static final int galListVineTat = 2131361883;
        public static final int galMenuButt = 2131361902;
        public static final int galMenuDel = 2131361877;
        public static final int galMenuShare = 2131361876;
        public static final int galTattooIcon = 2131361871;
        public static final int gallery = 2131361878;
        public static final int galleryBG = 2131361873;
        public static final int gallery_butt = 2131361917;
        public static final int hueLbl = 2131361889;
        public static final int hueSB = 2131361888;
        public static final int hue_butt = 2131361817;
        public static final int imageButton2 = 2131361814;
        public static final int imageView1 = 2131361912;
        public static final int imgGrpIcon = 2131361932;
        public static final int iso_icon = 2131361828;
        public static final int iso_text = 2131361829;
        public static final int linearLayout1 = 2131361795;
        public static final int linearLayout2 = 2131361865;
        public static final int linearLayout3 = 2131361904;
        public static final int linearLayout4 = 2131361899;
        public static final int list = 2131361857;
        public static final int listFiles;
        public static final int listGrafityTatt = 2131361927;
        public static final int listJapaneseTatt = 2131361928;
        public static final int listTattooPickr = 2131361910;
        public static final int listThaiTat = 2131361925;
        public static final int listTribalTat = 2131361924;
        public static final int listUrbanTat = 2131361923;
        public static final int listUserTatt = 2131361929;
        public static final int listVineTat = 2131361926;
        public static final int lowerLeft = 2131361818;
        public static final int menu_settings = 2131361937;
        public static final int meter_butt = 2131361820;
        public static final int mirror_butt = 2131361815;
        public static final int optionMenuButt = 2131361906;
        public static final int parentDirButt;
        public static final int pic_preview = 2131361914;
        public static final int pickDirButtLayout;
        public static final int pkgDesc = 2131361894;
        public static final int pkgIcon = 2131361892;
        public static final int pkgInstallList = 2131361896;
        public static final int pkgName = 2131361893;
        public static final int pkgPrice = 2131361913;
        public static final int pkgRating = 2131361911;
        public static final int pkgUpdTxt = 2131361895;
        public static final int quality_butt = 2131361824;
        public static final int rootView = 2131361853;
        public static final int rootView2 = 2131361840;
        public static final int rootViewLO;
        public static final int rotate_butt = 2131361830;
        public static final int savePrintButt = 2131361935;
        public static final int scrollView1 = 2131361805;
        public static final int share_butt = 2131361916;
        public static final int shutter = 2131361837;
        public static final int sound_butt = 2131361835;
        public static final int storeLogo = 2131361920;
        public static final int storeMenuButt = 2131361903;
        public static final int tabviewpager = 2131361921;
        public static final int tattListDesc = 2131361931;
        public static final int tattShowImg = 2131361934;
        public static final int tattooEditPic = 2131361856;
        public static final int tattooHolder = 2131361855;
        public static final int tattooIcon = 2131361930;
        public static final int tattooMenuButt = 2131361905;
        public static final int tattpick_butt = 2131361834;
        public static final int textGrpName = 2131361933;
        public static final int textMultiSel;
        public static final int toggleButton1 = 2131361863;
        public static final int transparent_butt = 2131361831;
        public static final int trash_butt = 2131361919;
        public static final int txt_size = 2131361825;
        public static final int useDirButt;
        public static final int usrClrPxlButt = 2131361808;
        public static final int usrClrPxlSamp = 2131361807;
        public static final int usrLibCclButt = 2131361812;
        public static final int usrLibOKButt = 2131361811;
        public static final int usrNewLibImg = 2131361806;
        public static final int usrReloadButt = 2131361809;
        public static final int usrSaveChkBox = 2131361810;
        public static final int wb_butt = 2131361823;
        public static final int zoomin_butt = 2131361832;
        public static final int zoomout_butt = 2131361833;

        static {
            adcontent = 2131361870;
            clearExtraButt = 2131361866;
            clipboardButt = 2131361864;
            currDirName = 2131361860;
            diag_input_text = 2131361936;
            fileicon = 2131361897;
            filename = 2131361898;
            listFiles = 2131361867;
            parentDirButt = 2131361859;
            pickDirButtLayout = 2131361868;
            rootViewLO = 2131361858;
            textMultiSel = 2131361862;
            useDirButt = 2131361869;
        }
    }

    public static final class layout {
        public static final int about = 2130903040;
        public static final int add_tattoo_lib = 2130903041;
        public static final int cam_control = 2130903042;
        public static final int camera = 2130903043;
        public static final int edit_pic_top = 2130903044;
        public static final int edit_picture = 2130903045;
        public static final int edit_tattoo = 2130903046;
        public static final int feature_tab = 2130903047;
        public static final int file_browser;
        public static final int gal_tattoo_list = 2130903049;
        public static final int gallery = 2130903050;
        public static final int gallery_menu = 2130903051;
        public static final int gallery_tattoos = 2130903052;
        public static final int hue_chage_layout = 2130903053;
        public static final int input_choice = 2130903054;
        public static final int installed_list = 2130903055;
        public static final int installed_pkg_tab = 2130903056;
        public static final int installed_tab = 2130903057;
        public static final int list_item_file;
        public static final int main = 2130903059;
        public static final int new_tattoo_chooser = 2130903060;
        public static final int package_list = 2130903061;
        public static final int pic_preview = 2130903062;
        public static final int pop_gal_menu = 2130903063;
        public static final int store_main = 2130903064;
        public static final int tattoo_chooser = 2130903065;
        public static final int tattoo_list = 2130903066;
        public static final int tattoo_parent_group = 2130903067;
        public static final int tattoo_show_dialog = 2130903068;
        public static final int textinput_diag;
        public static final int urban_tattoo = 2130903070;
        public static final int vine_tattoo = 2130903071;

        static {
            file_browser = 2130903048;
            list_item_file = 2130903058;
            textinput_diag = 2130903069;
        }
    }

    public static final class menu {
        public static final int store_main = 2131296256;
    }

    public static final class string {
        public static final int AboutLog = 2131099653;
        public static final int app_name = 2131099648;
        public static final int filebrowserlabel = 2131099655;
        public static final int hello = 2131099652;
        public static final int hello_world = 2131099649;
        public static final int menu_settings = 2131099650;
        public static final int title_activity_store = 2131099651;
        public static final int usageManualEn = 2131099654;
    }

    public static final class style {
        public static final int AppTheme = 2131165184;
    }

    public static final class styleable {
        public static final int[] HelloGallery = {16842828};
        public static final int HelloGallery_android_galleryItemBackground = 0;
    }

    public static final class xml {
        public static final int options = 2131034112;
    }
}
