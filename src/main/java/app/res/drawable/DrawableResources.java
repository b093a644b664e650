/*
 * Maps each drawable name to a fixed int value, so code can pass a drawable around as a plain
 * number instead of a string name. The class holds only static final int fields and nothing else,
 * so using it just means reading a field. Names appear in ASCII order and each value is larger
 * than the one before it, so no two fields share a value. Most fields get their value from a
 * constant initializer. Two fields are blank finals assigned in the static block at the end, which
 * changes how the compiler and class initialization treat them.
 */
package app.res.drawable;

/**
 * Declared final so it cannot be subclassed; it has no instance fields or methods, so every use is
 * a static field read such as DrawableResources.notification_bg. A field with a constant
 * initializer is a compile-time constant: javac copies its number into each class that reads it.
 * Changing a value here therefore only reaches other classes once they are recompiled too. Reading
 * such a field also does not trigger initialization of this class.
 */
public final class DrawableResources {

    /**
     * Starts the abc_ run, which ends at abc_vector_test with 2131230809. Within this run each
     * value is exactly one more than the previous field's, so the run covers 2131230726 through
     * 2131230809 with no holes.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
    
    public static final int abc_action_bar_item_background_material = 2131230727;
    
    public static final int abc_btn_borderless_material = 2131230728;
    
    public static final int abc_btn_check_material = 2131230729;
    
    /**
     * The _000 and _015 suffixes are part of the names and sort as text. That places them right
     * after abc_btn_check_material, with the consecutive values 2131230730 and 2131230731.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
    
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
    
    public static final int abc_btn_colored_material = 2131230732;
    
    public static final int abc_btn_default_mtrl_shape = 2131230733;
    
    public static final int abc_btn_radio_material = 2131230734;
    
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
    
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
    
    /**
     * Both switch names sort after every abc_btn_radio name because 's' follows 'r'. Their values,
     * 2131230737 and 2131230738, follow directly on abc_btn_radio_to_on_mtrl_015 at 2131230736.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
    
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
    
    public static final int abc_cab_background_internal_bg = 2131230739;
    
    public static final int abc_cab_background_top_material = 2131230740;
    
    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
    
    public static final int abc_control_background_material = 2131230742;
    
    public static final int abc_dialog_material_background = 2131230743;
    
    public static final int abc_edit_text_material = 2131230744;
    
    public static final int abc_ic_ab_back_material = 2131230745;
    
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
    
    public static final int abc_ic_clear_material = 2131230747;
    
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
    
    public static final int abc_ic_go_search_api_material = 2131230749;
    
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
    
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
    
    public static final int abc_ic_menu_overflow_material = 2131230752;
    
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
    
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
    
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
    
    public static final int abc_ic_search_api_material = 2131230756;
    
    /**
     * Name order, not size order, sets the values of the star fields. The 16dp, 36dp and 48dp
     * names sort as text, and full stars come before half stars because "star_b" sorts before
     * "star_h". That gives 2131230757 to 2131230759 for the full stars and 2131230760 to
     * 2131230762 for the half ones.
     */
    public static final int abc_ic_star_black_16dp = 2131230757;
    
    public static final int abc_ic_star_black_36dp = 2131230758;
    
    public static final int abc_ic_star_black_48dp = 2131230759;
    
    public static final int abc_ic_star_half_black_16dp = 2131230760;
    
    public static final int abc_ic_star_half_black_36dp = 2131230761;
    
    public static final int abc_ic_star_half_black_48dp = 2131230762;
    
    public static final int abc_ic_voice_search_api_material = 2131230763;
    
    public static final int abc_item_background_holo_dark = 2131230764;
    
    public static final int abc_item_background_holo_light = 2131230765;
    
    public static final int abc_list_divider_material = 2131230766;
    
    public static final int abc_list_divider_mtrl_alpha = 2131230767;
    
    public static final int abc_list_focused_holo = 2131230768;
    
    public static final int abc_list_longpressed_holo = 2131230769;
    
    public static final int abc_list_pressed_holo_dark = 2131230770;
    
    public static final int abc_list_pressed_holo_light = 2131230771;
    
    /**
     * Every dark/light pair in this list sits on adjacent values with the dark one first, because
     * "dark" sorts before "light". For example, 2131230772 is the dark transition and 2131230773
     * the light one.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
    
    public static final int abc_list_selector_background_transition_holo_light = 2131230773;
    
    public static final int abc_list_selector_disabled_holo_dark = 2131230774;
    
    public static final int abc_list_selector_disabled_holo_light = 2131230775;
    
    public static final int abc_list_selector_holo_dark = 2131230776;
    
    public static final int abc_list_selector_holo_light = 2131230777;
    
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
    
    public static final int abc_popup_background_mtrl_mult = 2131230779;
    
    public static final int abc_ratingbar_indicator_material = 2131230780;
    
    public static final int abc_ratingbar_material = 2131230781;
    
    public static final int abc_ratingbar_small_material = 2131230782;
    
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
    
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
    
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
    
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
    
    public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
    
    public static final int abc_seekbar_thumb_material = 2131230788;
    
    public static final int abc_seekbar_tick_mark_material = 2131230789;
    
    public static final int abc_seekbar_track_material = 2131230790;
    
    public static final int abc_spinner_mtrl_am_alpha = 2131230791;
    
    public static final int abc_spinner_textfield_background_material = 2131230792;
    
    public static final int abc_switch_thumb_material = 2131230793;
    
    public static final int abc_switch_track_mtrl_alpha = 2131230794;
    
    public static final int abc_tab_indicator_material = 2131230795;
    
    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
    
    public static final int abc_text_cursor_material = 2131230797;
    
    /**
     * The six select-handle fields run left, middle, right, each as a dark/light pair. This covers
     * 2131230798 through 2131230803, so left dark is 2131230798 and right light is 2131230803.
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
    
    public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
    
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
    
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
    
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
    
    public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
    
    public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
    
    public static final int abc_textfield_default_mtrl_alpha = 2131230805;
    
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
    
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
    
    public static final int abc_textfield_search_material = 2131230808;
    
    /**
     * Last field of the abc_ run, at 2131230809. The next field, ic_audiotrack_dark, holds
     * 2131230872, so the values jump by 63 here. The ascending order still holds, but consecutive
     * values cannot be assumed across this boundary.
     */
    public static final int abc_vector_test = 2131230809;
    
    /**
     * Starts the ic_ run, which sorts after abc_ because 'i' follows 'a'. Its values jump at
     * several points, for example from 2131230873 to 2131230882 at the dialog close icons. Only
     * the frame sequences further down are contiguous.
     */
    public static final int ic_audiotrack_dark = 2131230872;
    
    public static final int ic_audiotrack_light = 2131230873;
    
    public static final int ic_dialog_close_dark = 2131230882;
    
    public static final int ic_dialog_close_light = 2131230883;
    
    /**
     * Sixteen collapse frames, numbered 00 to 15, take the consecutive values 2131230891 to
     * 2131230906. The field for frame n therefore holds 2131230891 + n; frame 07, for example,
     * holds 2131230898. Inserting a field between two frames would break that relation.
     */
    public static final int ic_group_collapse_00 = 2131230891;
    
    public static final int ic_group_collapse_01 = 2131230892;
    
    public static final int ic_group_collapse_02 = 2131230893;
    
    public static final int ic_group_collapse_03 = 2131230894;
    
    public static final int ic_group_collapse_04 = 2131230895;
    
    public static final int ic_group_collapse_05 = 2131230896;
    
    public static final int ic_group_collapse_06 = 2131230897;
    
    public static final int ic_group_collapse_07 = 2131230898;
    
    public static final int ic_group_collapse_08 = 2131230899;
    
    public static final int ic_group_collapse_09 = 2131230900;
    
    public static final int ic_group_collapse_10 = 2131230901;
    
    public static final int ic_group_collapse_11 = 2131230902;
    
    public static final int ic_group_collapse_12 = 2131230903;
    
    public static final int ic_group_collapse_13 = 2131230904;
    
    public static final int ic_group_collapse_14 = 2131230905;
    
    public static final int ic_group_collapse_15 = 2131230906;
    
    /**
     * The expand frames continue directly after collapse frame 15. Frame n holds 2131230907 + n,
     * so frame 00 is 2131230907 and frame 15 is 2131230922, sixteen values in all.
     */
    public static final int ic_group_expand_00 = 2131230907;
    
    public static final int ic_group_expand_01 = 2131230908;
    
    public static final int ic_group_expand_02 = 2131230909;
    
    public static final int ic_group_expand_03 = 2131230910;
    
    public static final int ic_group_expand_04 = 2131230911;
    
    public static final int ic_group_expand_05 = 2131230912;
    
    public static final int ic_group_expand_06 = 2131230913;
    
    public static final int ic_group_expand_07 = 2131230914;
    
    public static final int ic_group_expand_08 = 2131230915;
    
    public static final int ic_group_expand_09 = 2131230916;
    
    public static final int ic_group_expand_10 = 2131230917;
    
    public static final int ic_group_expand_11 = 2131230918;
    
    public static final int ic_group_expand_12 = 2131230919;
    
    public static final int ic_group_expand_13 = 2131230920;
    
    public static final int ic_group_expand_14 = 2131230921;
    
    public static final int ic_group_expand_15 = 2131230922;
    
    /**
     * Pause, play and stop each come as a dark/light pair on adjacent values, ordered by name:
     * pause 2131230929 and 2131230930, play 2131230931 and 2131230932, stop 2131230933 and
     * 2131230934.
     */
    public static final int ic_media_pause_dark = 2131230929;
    
    public static final int ic_media_pause_light = 2131230930;
    
    public static final int ic_media_play_dark = 2131230931;
    
    public static final int ic_media_play_light = 2131230932;
    
    public static final int ic_media_stop_dark = 2131230933;
    
    public static final int ic_media_stop_light = 2131230934;
    
    /**
     * The connected frames run from 00 to 30, which is thirty-one frames, each as a dark/light
     * pair on adjacent values. Frame n dark holds 2131230937 + 2n and its light partner one more.
     * Frame 10 dark is 2131230937 + 20 = 2131230957 and frame 10 light is 2131230958. The whole
     * sequence spans sixty-two values, ending at 2131230998.
     */
    public static final int ic_mr_button_connected_00_dark = 2131230937;
    
    public static final int ic_mr_button_connected_00_light = 2131230938;
    
    public static final int ic_mr_button_connected_01_dark = 2131230939;
    
    public static final int ic_mr_button_connected_01_light = 2131230940;
    
    public static final int ic_mr_button_connected_02_dark = 2131230941;
    
    public static final int ic_mr_button_connected_02_light = 2131230942;
    
    public static final int ic_mr_button_connected_03_dark = 2131230943;
    
    public static final int ic_mr_button_connected_03_light = 2131230944;
    
    public static final int ic_mr_button_connected_04_dark = 2131230945;
    
    public static final int ic_mr_button_connected_04_light = 2131230946;
    
    public static final int ic_mr_button_connected_05_dark = 2131230947;
    
    public static final int ic_mr_button_connected_05_light = 2131230948;
    
    public static final int ic_mr_button_connected_06_dark = 2131230949;
    
    public static final int ic_mr_button_connected_06_light = 2131230950;
    
    public static final int ic_mr_button_connected_07_dark = 2131230951;
    
    public static final int ic_mr_button_connected_07_light = 2131230952;
    
    public static final int ic_mr_button_connected_08_dark = 2131230953;
    
    public static final int ic_mr_button_connected_08_light = 2131230954;
    
    public static final int ic_mr_button_connected_09_dark = 2131230955;
    
    public static final int ic_mr_button_connected_09_light = 2131230956;
    
    public static final int ic_mr_button_connected_10_dark = 2131230957;
    
    /**
     * This pair is the tenth and eleventh pair past the midpoint only by name; numerically it
     * follows the same formula. Frame 20 dark is 2131230937 + 40 = 2131230977, and light is
     * 2131230978.
     */
    public static final int ic_mr_button_connected_10_light = 2131230958;
    
    public static final int ic_mr_button_connected_11_dark = 2131230959;
    
    public static final int ic_mr_button_connected_11_light = 2131230960;
    
    public static final int ic_mr_button_connected_12_dark = 2131230961;
    
    public static final int ic_mr_button_connected_12_light = 2131230962;
    
    public static final int ic_mr_button_connected_13_dark = 2131230963;
    
    public static final int ic_mr_button_connected_13_light = 2131230964;
    
    public static final int ic_mr_button_connected_14_dark = 2131230965;
    
    public static final int ic_mr_button_connected_14_light = 2131230966;
    
    public static final int ic_mr_button_connected_15_dark = 2131230967;
    
    public static final int ic_mr_button_connected_15_light = 2131230968;
    
    public static final int ic_mr_button_connected_16_dark = 2131230969;
    
    public static final int ic_mr_button_connected_16_light = 2131230970;
    
    public static final int ic_mr_button_connected_17_dark = 2131230971;
    
    public static final int ic_mr_button_connected_17_light = 2131230972;
    
    public static final int ic_mr_button_connected_18_dark = 2131230973;
    
    public static final int ic_mr_button_connected_18_light = 2131230974;
    
    public static final int ic_mr_button_connected_19_dark = 2131230975;
    
    public static final int ic_mr_button_connected_19_light = 2131230976;
    
    public static final int ic_mr_button_connected_20_dark = 2131230977;
    
    public static final int ic_mr_button_connected_20_light = 2131230978;
    
    public static final int ic_mr_button_connected_21_dark = 2131230979;
    
    public static final int ic_mr_button_connected_21_light = 2131230980;
    
    public static final int ic_mr_button_connected_22_dark = 2131230981;
    
    public static final int ic_mr_button_connected_22_light = 2131230982;
    
    public static final int ic_mr_button_connected_23_dark = 2131230983;
    
    public static final int ic_mr_button_connected_23_light = 2131230984;
    
    public static final int ic_mr_button_connected_24_dark = 2131230985;
    
    public static final int ic_mr_button_connected_24_light = 2131230986;
    
    public static final int ic_mr_button_connected_25_dark = 2131230987;
    
    public static final int ic_mr_button_connected_25_light = 2131230988;
    
    public static final int ic_mr_button_connected_26_dark = 2131230989;
    
    public static final int ic_mr_button_connected_26_light = 2131230990;
    
    public static final int ic_mr_button_connected_27_dark = 2131230991;
    
    public static final int ic_mr_button_connected_27_light = 2131230992;
    
    public static final int ic_mr_button_connected_28_dark = 2131230993;
    
    public static final int ic_mr_button_connected_28_light = 2131230994;
    
    public static final int ic_mr_button_connected_29_dark = 2131230995;
    
    public static final int ic_mr_button_connected_29_light = 2131230996;
    
    public static final int ic_mr_button_connected_30_dark = 2131230997;
    
    public static final int ic_mr_button_connected_30_light = 2131230998;
    
    /**
     * The connecting frames start right after connected frame 30 light (2131230998), because
     * "connecte" sorts before "connecti". They follow the same two-per-frame layout: frame n dark
     * holds 2131230999 + 2n and light one more. Frame 30 dark is 2131230999 + 60 = 2131231059, and
     * frame 30 light, 2131231060, closes the run.
     */
    public static final int ic_mr_button_connecting_00_dark = 2131230999;
    
    public static final int ic_mr_button_connecting_00_light = 2131231000;
    
    public static final int ic_mr_button_connecting_01_dark = 2131231001;
    
    public static final int ic_mr_button_connecting_01_light = 2131231002;
    
    public static final int ic_mr_button_connecting_02_dark = 2131231003;
    
    public static final int ic_mr_button_connecting_02_light = 2131231004;
    
    public static final int ic_mr_button_connecting_03_dark = 2131231005;
    
    public static final int ic_mr_button_connecting_03_light = 2131231006;
    
    public static final int ic_mr_button_connecting_04_dark = 2131231007;
    
    public static final int ic_mr_button_connecting_04_light = 2131231008;
    
    public static final int ic_mr_button_connecting_05_dark = 2131231009;
    
    public static final int ic_mr_button_connecting_05_light = 2131231010;
    
    public static final int ic_mr_button_connecting_06_dark = 2131231011;
    
    public static final int ic_mr_button_connecting_06_light = 2131231012;
    
    public static final int ic_mr_button_connecting_07_dark = 2131231013;
    
    public static final int ic_mr_button_connecting_07_light = 2131231014;
    
    public static final int ic_mr_button_connecting_08_dark = 2131231015;
    
    public static final int ic_mr_button_connecting_08_light = 2131231016;
    
    public static final int ic_mr_button_connecting_09_dark = 2131231017;
    
    public static final int ic_mr_button_connecting_09_light = 2131231018;
    
    public static final int ic_mr_button_connecting_10_dark = 2131231019;
    
    public static final int ic_mr_button_connecting_10_light = 2131231020;
    
    public static final int ic_mr_button_connecting_11_dark = 2131231021;
    
    public static final int ic_mr_button_connecting_11_light = 2131231022;
    
    public static final int ic_mr_button_connecting_12_dark = 2131231023;
    
    public static final int ic_mr_button_connecting_12_light = 2131231024;
    
    public static final int ic_mr_button_connecting_13_dark = 2131231025;
    
    public static final int ic_mr_button_connecting_13_light = 2131231026;
    
    public static final int ic_mr_button_connecting_14_dark = 2131231027;
    
    public static final int ic_mr_button_connecting_14_light = 2131231028;
    
    public static final int ic_mr_button_connecting_15_dark = 2131231029;
    
    public static final int ic_mr_button_connecting_15_light = 2131231030;
    
    public static final int ic_mr_button_connecting_16_dark = 2131231031;
    
    public static final int ic_mr_button_connecting_16_light = 2131231032;
    
    public static final int ic_mr_button_connecting_17_dark = 2131231033;
    
    public static final int ic_mr_button_connecting_17_light = 2131231034;
    
    public static final int ic_mr_button_connecting_18_dark = 2131231035;
    
    public static final int ic_mr_button_connecting_18_light = 2131231036;
    
    public static final int ic_mr_button_connecting_19_dark = 2131231037;
    
    public static final int ic_mr_button_connecting_19_light = 2131231038;
    
    public static final int ic_mr_button_connecting_20_dark = 2131231039;
    
    public static final int ic_mr_button_connecting_20_light = 2131231040;
    
    public static final int ic_mr_button_connecting_21_dark = 2131231041;
    
    public static final int ic_mr_button_connecting_21_light = 2131231042;
    
    public static final int ic_mr_button_connecting_22_dark = 2131231043;
    
    public static final int ic_mr_button_connecting_22_light = 2131231044;
    
    public static final int ic_mr_button_connecting_23_dark = 2131231045;
    
    public static final int ic_mr_button_connecting_23_light = 2131231046;
    
    public static final int ic_mr_button_connecting_24_dark = 2131231047;
    
    public static final int ic_mr_button_connecting_24_light = 2131231048;
    
    public static final int ic_mr_button_connecting_25_dark = 2131231049;
    
    public static final int ic_mr_button_connecting_25_light = 2131231050;
    
    public static final int ic_mr_button_connecting_26_dark = 2131231051;
    
    public static final int ic_mr_button_connecting_26_light = 2131231052;
    
    public static final int ic_mr_button_connecting_27_dark = 2131231053;
    
    public static final int ic_mr_button_connecting_27_light = 2131231054;
    
    public static final int ic_mr_button_connecting_28_dark = 2131231055;
    
    public static final int ic_mr_button_connecting_28_light = 2131231056;
    
    public static final int ic_mr_button_connecting_29_dark = 2131231057;
    
    public static final int ic_mr_button_connecting_29_light = 2131231058;
    
    public static final int ic_mr_button_connecting_30_dark = 2131231059;
    
    public static final int ic_mr_button_connecting_30_light = 2131231060;
    
    /**
     * These fields follow the last connecting frame with no gap: disabled dark 2131231061 and
     * light 2131231062, then disconnected dark 2131231063 and light 2131231064. "disa" sorts
     * before "disc", which sets the order.
     */
    public static final int ic_mr_button_disabled_dark = 2131231061;
    
    public static final int ic_mr_button_disabled_light = 2131231062;
    
    public static final int ic_mr_button_disconnected_dark = 2131231063;
    
    public static final int ic_mr_button_disconnected_light = 2131231064;
    
    /**
     * ic_mr_button_grey has no dark/light partner and takes the single value 2131231065. After it
     * the values jump to 2131231091 at the next field.
     */
    public static final int ic_mr_button_grey = 2131231065;
    
    /**
     * Pure text order splits the speaker pair. "speaker_dark" sorts before "speaker_group_dark",
     * which sorts before "speaker_light", so speaker dark is 2131231091 while speaker light is
     * 2131231094. The group pair sits between them at 2131231092 and 2131231093. Code must not
     * assume that a light value equals its dark value plus one for these fields.
     */
    public static final int ic_vol_type_speaker_dark = 2131231091;
    
    public static final int ic_vol_type_speaker_group_dark = 2131231092;
    
    public static final int ic_vol_type_speaker_group_light = 2131231093;
    
    public static final int ic_vol_type_speaker_light = 2131231094;
    
    public static final int ic_vol_type_tv_dark = 2131231095;
    
    public static final int ic_vol_type_tv_light = 2131231096;
    
    /**
     * Starts the mr_ run. "mr_button_connected" and "mr_button_connecting" sort before the bare
     * "mr_button_dark" because 'c' precedes 'd'. That gives 2131231098 to 2131231101 for the four
     * state fields and 2131231102 and 2131231103 for the plain dark and light ones.
     */
    public static final int mr_button_connected_dark = 2131231098;
    
    public static final int mr_button_connected_light = 2131231099;
    
    public static final int mr_button_connecting_dark = 2131231100;
    
    public static final int mr_button_connecting_light = 2131231101;
    
    public static final int mr_button_dark = 2131231102;
    
    public static final int mr_button_light = 2131231103;
    
    public static final int mr_dialog_close_dark = 2131231104;
    
    public static final int mr_dialog_close_light = 2131231105;
    
    public static final int mr_dialog_material_background_dark = 2131231106;
    
    public static final int mr_dialog_material_background_light = 2131231107;
    
    /**
     * Declared as a blank final, so it is not a compile-time constant even though its value never
     * changes. Other classes read it at run time instead of holding a copied number. It cannot
     * appear as a case label in a switch, and reading it from outside triggers this class's
     * initialization. Its value is assigned in the static block below.
     */
    public static final int mr_group_collapse;
    
    /**
     * Like mr_group_collapse, a blank final assigned in the static block below. It has the same
     * run-time-read behavior and the same limit on case labels.
     */
    public static final int mr_group_expand;
    
    /**
     * Constant initializers resume here. 2131231110 follows directly on 2131231109, the value the
     * static block gives mr_group_expand, so the values stay contiguous from
     * mr_dialog_material_background_light (2131231107) through this field.
     */
    public static final int mr_media_pause_dark = 2131231110;
    
    public static final int mr_media_pause_light = 2131231111;
    
    public static final int mr_media_play_dark = 2131231112;
    
    public static final int mr_media_play_light = 2131231113;
    
    public static final int mr_media_stop_dark = 2131231114;
    
    public static final int mr_media_stop_light = 2131231115;
    
    /**
     * The audiotrack pair, 2131231116 and 2131231117, closes the mr_ run. The next field,
     * notification_action_background, holds 2131231121.
     */
    public static final int mr_vol_type_audiotrack_dark = 2131231116;
    
    public static final int mr_vol_type_audiotrack_light = 2131231117;
    
    /**
     * Starts the notification fields. "notification_bg_low" and its suffixed names sort before
     * "notification_bg_normal", so the low variants take 2131231123 to 2131231125 and the normal
     * ones 2131231126 and 2131231127.
     */
    public static final int notification_action_background = 2131231121;
    
    public static final int notification_bg = 2131231122;
    
    public static final int notification_bg_low = 2131231123;
    
    public static final int notification_bg_low_normal = 2131231124;
    
    public static final int notification_bg_low_pressed = 2131231125;
    
    public static final int notification_bg_normal = 2131231126;
    
    public static final int notification_bg_normal_pressed = 2131231127;
    
    public static final int notification_icon_background = 2131231128;
    
    /**
     * "notification_template" sorts before "notification_tile" because 'e' precedes 'i', which
     * places the two template fields at 2131231129 and 2131231130 and the tile field at
     * 2131231131.
     */
    public static final int notification_template_icon_bg = 2131231129;
    
    public static final int notification_template_icon_low_bg = 2131231130;
    
    public static final int notification_tile_bg = 2131231131;
    
    /**
     * Sorts after every notification_ name because "notify" differs from "notification" at its
     * sixth letter, where 'y' follows 'i'. It takes 2131231132.
     */
    public static final int notify_panel_notification_icon_bg = 2131231132;
    
    /**
     * The tooltip pair holds the largest values in the class, 2131231136 and 2131231137. A name
     * sorting after "tooltip" would need a value above 2131231137 to keep the ascending order.
     */
    public static final int tooltip_frame_dark = 2131231136;
    
    public static final int tooltip_frame_light = 2131231137;
    
    static {
        // Runs once, when the class is first initialized; each blank final must be assigned
        // exactly once here or the class fails to compile. 2131231108 fits between
        // mr_dialog_material_background_light (2131231107) and mr_group_expand, matching the
        // field's place in name order.
        mr_group_collapse = 2131231108;
        // 2131231109 sits between mr_group_collapse (2131231108) and mr_media_pause_dark
        // (2131231110), so the ascending, duplicate-free sequence holds across the two fields set
        // here.
        mr_group_expand = 2131231109;
    }
}
