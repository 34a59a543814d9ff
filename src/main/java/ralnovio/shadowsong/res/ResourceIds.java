/*
 * Holds a flat table of named integer constants in the nested Id class, with no methods and no
 * state that changes. Each value is a compile-time constant, so Java copies it into every class
 * that reads it when that class is compiled, rather than looking it up at run time. The entries
 * run in character-code order of their names. Their values climb by exactly one per entry, from
 * 2131165184 to 2131165429. Because every value is distinct, any two names can be told apart by
 * value alone.
 */
package ralnovio.shadowsong.res;

/**
 * The outer class is only a namespace: it declares no fields or methods of its own, and being
 * final it cannot be subclassed to add any, so every constant is reached through ResourceIds.Id.
 */
public final class ResourceIds {
    /**
     * Id is a static nested class, so its constants are read as ResourceIds.Id.NAME without
     * creating an instance of either class. The values are distinct literals, so any set of them
     * can serve together as case labels in one switch statement, where a repeated label would be a
     * compile error.
     */
    public static final class Id {
        /**
         * The first entry sets the base of the run: subtracting 2131165184 from any value gives
         * that name's zero-based position, so ALT is position 0 and CTRL, at 2131165186, is
         * position 2. Uppercase names come before all lowercase ones because capital letters have
         * lower character codes.
         */
        public static final int ALT = 2131165184;
        public static final int CIRCLE = 2131165185;
        public static final int CTRL = 2131165186;
        public static final int FLOWER = 2131165187;
        public static final int FUNCTION = 2131165188;
        public static final int META = 2131165189;
        public static final int SHIFT = 2131165190;
        public static final int SYM = 2131165191;
        /**
         * Digits and capitals sort before the underscore, which is why action0 precedes
         * action_bar. Further down, adCardView precedes ad_choice_root and btnActionMenu precedes
         * btn_boost for the same reason. Keep this in mind when working out where a new name would
         * fall in the order.
         */
        public static final int action0 = 2131165192;
        public static final int action_bar = 2131165193;
        public static final int action_bar_activity_content = 2131165194;
        public static final int action_bar_container = 2131165195;
        public static final int action_bar_root = 2131165196;
        public static final int action_bar_spinner = 2131165197;
        public static final int action_bar_subtitle = 2131165198;
        public static final int action_bar_title = 2131165199;
        public static final int action_container = 2131165200;
        public static final int action_context_bar = 2131165201;
        public static final int action_divider = 2131165202;
        public static final int action_image = 2131165203;
        public static final int action_menu_divider = 2131165204;
        public static final int action_menu_presenter = 2131165205;
        public static final int action_mode_bar = 2131165206;
        public static final int action_mode_bar_stub = 2131165207;
        public static final int action_mode_close_button = 2131165208;
        public static final int action_send_feedback = 2131165209;
        public static final int action_text = 2131165210;
        public static final int actions = 2131165211;
        public static final int activity_chooser_view_content = 2131165212;
        /**
         * Several pairs differ only in camel case versus underscores, such as adPlaceHolder and
         * ad_place_holder, btnCancel and btn_cancel, or btnClose and btn_close. Java treats each
         * spelling as a separate field with its own value (adPlaceHolder is 2131165214,
         * ad_place_holder is 2131165217), so code must use the exact name it means.
         */
        public static final int adCardView = 2131165213;
        public static final int adPlaceHolder = 2131165214;
        public static final int ad_choice_root = 2131165215;
        public static final int ad_place = 2131165216;
        public static final int ad_place_holder = 2131165217;
        public static final int add = 2131165218;
        public static final int adjust_height = 2131165219;
        public static final int adjust_width = 2131165220;
        public static final int alertTitle = 2131165221;
        public static final int all = 2131165222;
        public static final int always = 2131165223;
        public static final int async = 2131165224;
        public static final int auto = 2131165225;
        public static final int avalible_memory_text = 2131165226;
        public static final int avalible_text = 2131165227;
        /**
         * As a worked position, ballView is 2131165228, and 2131165228 minus 2131165184 is 44, so
         * it is the 45th entry counting from ALT. The same subtraction lets a maintainer check
         * that any entry sits where the one-step spacing says it should.
         */
        public static final int ballView = 2131165228;
        public static final int beginning = 2131165229;
        public static final int blocking = 2131165230;
        public static final int boost_desc = 2131165231;
        public static final int boost_view = 2131165232;
        public static final int bottom = 2131165233;
        public static final int btnActionMenu = 2131165234;
        public static final int btnCancel = 2131165235;
        public static final int btnClose = 2131165236;
        public static final int btnColorViewBackground = 2131165237;
        public static final int btnColorViewTouch = 2131165238;
        public static final int btnForegroundColorView = 2131165239;
        public static final int btnLoadDefault = 2131165240;
        public static final int btnOk = 2131165241;
        public static final int btnRate = 2131165242;
        public static final int btnSubmit = 2131165243;
        public static final int btnTest = 2131165244;
        public static final int btnVip = 2131165245;
        public static final int btn_boost = 2131165246;
        public static final int btn_cancel = 2131165247;
        public static final int btn_close = 2131165248;
        public static final int btn_grant = 2131165249;
        public static final int btn_home = 2131165250;
        public static final int btn_on = 2131165251;
        public static final int btn_quit = 2131165252;
        public static final int btn_recents = 2131165253;
        public static final int btn_settings = 2131165254;
        public static final int buttonPanel = 2131165255;
        public static final int buttonsContent = 2131165256;
        public static final int cancel_action = 2131165257;
        public static final int center = 2131165258;
        public static final int center_horizontal = 2131165259;
        public static final int center_vertical = 2131165260;
        public static final int checkBack = 2131165261;
        public static final int checkHome = 2131165262;
        public static final int checkRecents = 2131165263;
        public static final int checkbox = 2131165264;
        public static final int chronometer = 2131165265;
        public static final int clip_horizontal = 2131165266;
        public static final int clip_vertical = 2131165267;
        public static final int collapseActionView = 2131165268;
        public static final int color_indicator = 2131165269;
        public static final int color_sub_title = 2131165270;
        public static final int common_sub_title = 2131165271;
        public static final int content = 2131165272;
        public static final int contentPanel = 2131165273;
        public static final int custom = 2131165274;
        public static final int customPanel = 2131165275;
        public static final int dark = 2131165276;
        public static final int decor_content_parent = 2131165277;
        /**
         * All values lie between 2131165184 and 2131165429, far below Integer.MAX_VALUE of
         * 2147483647, so adding one to any of them cannot overflow an int.
         */
        public static final int default_activity_button = 2131165278;
        public static final int dimension_sub_title = 2131165279;
        public static final int disableHome = 2131165280;
        public static final int edit_query = 2131165281;
        public static final int end = 2131165282;
        public static final int end_padder = 2131165283;
        public static final int expand_activities_button = 2131165284;
        public static final int expanded_menu = 2131165285;
        public static final int fill = 2131165286;
        public static final int fill_horizontal = 2131165287;
        public static final int fill_vertical = 2131165288;
        public static final int forever = 2131165289;
        public static final int group_divider = 2131165290;
        public static final int home = 2131165291;
        public static final int homeAsUp = 2131165292;
        public static final int icon = 2131165293;
        public static final int icon_group = 2131165294;
        public static final int icon_only = 2131165295;
        public static final int ifRoom = 2131165296;
        public static final int image = 2131165297;
        public static final int image_icon = 2131165298;
        public static final int image_preview = 2131165299;
        public static final int indicator = 2131165300;
        public static final int info = 2131165301;
        public static final int italic = 2131165302;
        public static final int layoutRelease = 2131165303;
        public static final int layout_content = 2131165304;
        public static final int layout_title = 2131165305;
        public static final int left = 2131165306;
        public static final int light = 2131165307;
        public static final int line1 = 2131165308;
        public static final int line3 = 2131165309;
        public static final int listMode = 2131165310;
        public static final int list_item = 2131165311;
        public static final int main = 2131165312;
        public static final int media_actions = 2131165313;
        public static final int media_view = 2131165314;
        public static final int message = 2131165315;
        public static final int middle = 2131165316;
        public static final int multiply = 2131165317;
        /**
         * Each field is static final and initialised with a literal, so changing a number here
         * does not reach classes already compiled against the old one. Those classes keep the
         * copied value until they are rebuilt, so a changed value must ship with a rebuild of
         * every class that uses it.
         */
        public static final int nativeAppInstallAdView = 2131165318;
        public static final int nativeContentAdView = 2131165319;
        public static final int never = 2131165320;
        public static final int none = 2131165321;
        public static final int normal = 2131165322;
        public static final int notification_background = 2131165323;
        public static final int notification_main_column = 2131165324;
        public static final int notification_main_column_container = 2131165325;
        public static final int orientation_sub_title = 2131165326;
        public static final int parentPanel = 2131165327;
        public static final int pop_title = 2131165328;
        public static final int progress_circular = 2131165329;
        public static final int progress_horizontal = 2131165330;
        public static final int qaContainer = 2131165331;
        public static final int qaPop = 2131165332;
        public static final int radio = 2131165333;
        public static final int radioGroup = 2131165334;
        public static final int radioGroupOrientation = 2131165335;
        public static final int radioHorizontal = 2131165336;
        public static final int radioVertical = 2131165337;
        public static final int radio_main = 2131165338;
        public static final int radio_theme = 2131165339;
        public static final int radio_vertical = 2131165340;
        public static final int ram_text = 2131165341;
        public static final int ratingBar = 2131165342;
        public static final int release_mem_text = 2131165343;
        /**
         * Renaming any field breaks compilation of every class that names it. Classes compiled
         * earlier still hold the inlined number, so the name and its users must change together.
         */
        public static final int repalce_layout = 2131165344;
        public static final int repalce_text = 2131165345;
        public static final int right = 2131165346;
        public static final int right_icon = 2131165347;
        public static final int right_side = 2131165348;
        public static final int root = 2131165349;
        public static final int screen = 2131165350;
        public static final int scrollIndicatorDown = 2131165351;
        public static final int scrollIndicatorUp = 2131165352;
        public static final int scrollView = 2131165353;
        public static final int search_badge = 2131165354;
        public static final int search_bar = 2131165355;
        public static final int search_button = 2131165356;
        public static final int search_close_btn = 2131165357;
        public static final int search_edit_frame = 2131165358;
        public static final int search_go_btn = 2131165359;
        public static final int search_mag_icon = 2131165360;
        public static final int search_plate = 2131165361;
        public static final int search_src_text = 2131165362;
        public static final int search_voice_btn = 2131165363;
        /**
         * Like every entry here, these are plain ints with no unit or type attached. The compiler
         * will not stop one being passed where a different kind of int is expected, so the name is
         * the only guard.
         */
        public static final int seekButtonMargin = 2131165364;
        public static final int seekButtonSize = 2131165365;
        public static final int seek_transparency = 2131165366;
        public static final int select_dialog_listview = 2131165367;
        public static final int shortcut = 2131165368;
        public static final int showCustom = 2131165369;
        public static final int showHome = 2131165370;
        public static final int showTitle = 2131165371;
        public static final int spacer = 2131165372;
        public static final int split_action_bar = 2131165373;
        public static final int src_atop = 2131165374;
        public static final int src_in = 2131165375;
        public static final int src_over = 2131165376;
        /**
         * Inserting a new name in its sorted place would push every later value up by one to keep
         * the one-step spacing. Because values are inlined, classes not rebuilt would then hold
         * numbers that now belong to different names. Appending at the end keeps existing values
         * but breaks the name order.
         */
        public static final int standard = 2131165377;
        public static final int start = 2131165378;
        public static final int status_bar_latest_event_content = 2131165379;
        public static final int sub_title = 2131165380;
        public static final int sub_title_transparent = 2131165381;
        public static final int submenuarrow = 2131165382;
        public static final int submit_area = 2131165383;
        public static final int swipe_icon = 2131165384;
        public static final int switchAdhere = 2131165385;
        public static final int switchEnable = 2131165386;
        public static final int switchLockPosition = 2131165387;
        public static final int switchNotification = 2131165388;
        public static final int switchNotificationIcon = 2131165389;
        public static final int switchVibrate = 2131165390;
        public static final int tabMode = 2131165391;
        public static final int tag_transition_group = 2131165392;
        public static final int tag_unhandled_key_event_manager = 2131165393;
        public static final int tag_unhandled_key_listeners = 2131165394;
        public static final int tex_adhere = 2131165395;
        /**
         * text, text2, textAvailable and text_action show the ordering again: the digit 2 and the
         * capital A both sort before the underscore, so the plain-word forms come first and the
         * underscore forms last.
         */
        public static final int text = 2131165396;
        public static final int text2 = 2131165397;
        public static final int textAvailable = 2131165398;
        public static final int textAvailableMemory = 2131165399;
        public static final int textNotificationDesc = 2131165400;
        public static final int textPercent = 2131165401;
        public static final int textReleaseMemory = 2131165402;
        public static final int textSpacerNoButtons = 2131165403;
        public static final int textSpacerNoTitle = 2131165404;
        public static final int text_action = 2131165405;
        public static final int text_boost = 2131165406;
        public static final int text_content = 2131165407;
        public static final int text_lock_position = 2131165408;
        public static final int text_main = 2131165409;
        public static final int text_noti = 2131165410;
        public static final int text_noti_icon = 2131165411;
        public static final int text_on = 2131165412;
        public static final int text_percent = 2131165413;
        public static final int text_purchase = 2131165414;
        public static final int text_title = 2131165415;
        public static final int text_vibrate = 2131165416;
        public static final int time = 2131165417;
        public static final int title = 2131165418;
        public static final int titleDividerNoCustom = 2131165419;
        public static final int title_template = 2131165420;
        public static final int top = 2131165421;
        public static final int topPanel = 2131165422;
        public static final int uniform = 2131165423;
        public static final int up = 2131165424;
        public static final int useLogo = 2131165425;
        public static final int viewPager = 2131165426;
        public static final int wide = 2131165427;
        public static final int withText = 2131165428;
        /**
         * The last entry, wrap_content at 2131165429, closes the run. 2131165429 minus 2131165184
         * is 245, so the table holds 246 entries, and a value appended after it would be
         * 2131165430 to continue the spacing.
         */
        public static final int wrap_content = 2131165429;
    }
}
