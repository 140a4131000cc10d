package org.elriRia;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int variation_dialog=0x7f010000;
    }
    public static final class color {
        private color() {}

        public static final int black=0x7f020000;
        public static final int gingerbread_green_selection=0x7f020001;
        public static final int holo_blue_selection=0x7f020002;
        public static final int ic_launcher_background=0x7f020003;
        public static final int white=0x7f020004;
    }
    public static final class drawable {
        private drawable() {}

        public static final int black_circle_120=0x7f030000;
        public static final int black_circle_16=0x7f030001;
        public static final int black_circle_26=0x7f030002;
        public static final int black_circle_36=0x7f030003;
        public static final int black_circle_56=0x7f030004;
        public static final int black_circle_72=0x7f030005;
        public static final int black_cross_120=0x7f030006;
        public static final int black_cross_16=0x7f030007;
        public static final int black_cross_26=0x7f030008;
        public static final int black_cross_36=0x7f030009;
        public static final int black_cross_56=0x7f03000a;
        public static final int black_cross_72=0x7f03000b;
        public static final int black_cursor_120=0x7f03000c;
        public static final int black_cursor_16=0x7f03000d;
        public static final int black_cursor_26=0x7f03000e;
        public static final int black_cursor_36=0x7f03000f;
        public static final int black_cursor_56=0x7f030010;
        public static final int black_cursor_72=0x7f030011;
        public static final int black_square_120=0x7f030012;
        public static final int black_square_16=0x7f030013;
        public static final int black_square_26=0x7f030014;
        public static final int black_square_36=0x7f030015;
        public static final int black_square_56=0x7f030016;
        public static final int black_square_72=0x7f030017;
        public static final int black_stone_120=0x7f030018;
        public static final int black_stone_16=0x7f030019;
        public static final int black_stone_26=0x7f03001a;
        public static final int black_stone_36=0x7f03001b;
        public static final int black_stone_56=0x7f03001c;
        public static final int black_stone_72=0x7f03001d;
        public static final int black_stone_cursor_120=0x7f03001e;
        public static final int black_stone_cursor_16=0x7f03001f;
        public static final int black_stone_cursor_26=0x7f030020;
        public static final int black_stone_cursor_36=0x7f030021;
        public static final int black_stone_cursor_56=0x7f030022;
        public static final int black_stone_cursor_72=0x7f030023;
        public static final int black_triangle_120=0x7f030024;
        public static final int black_triangle_16=0x7f030025;
        public static final int black_triangle_26=0x7f030026;
        public static final int black_triangle_36=0x7f030027;
        public static final int black_triangle_56=0x7f030028;
        public static final int black_triangle_72=0x7f030029;
        public static final int board_1128=0x7f03002a;
        public static final int board_240=0x7f03002b;
        public static final int board_320=0x7f03002c;
        public static final int board_480=0x7f03002d;
        public static final int board_600=0x7f03002e;
        public static final int board_752=0x7f03002f;
        public static final int board_curl_corner_106=0x7f030030;
        public static final int board_curl_corner_160=0x7f030031;
        public static final int board_curl_corner_180=0x7f030032;
        public static final int board_curl_corner_184=0x7f030033;
        public static final int board_curl_corner_200=0x7f030034;
        public static final int board_curl_corner_213=0x7f030035;
        public static final int board_curl_corner_240=0x7f030036;
        public static final int board_curl_corner_245=0x7f030037;
        public static final int board_curl_corner_250=0x7f030038;
        public static final int board_curl_corner_256=0x7f030039;
        public static final int board_curl_corner_266=0x7f03003a;
        public static final int board_curl_corner_360=0x7f03003b;
        public static final int board_curl_corner_376=0x7f03003c;
        public static final int board_curl_corner_400=0x7f03003d;
        public static final int board_curl_corner_512=0x7f03003e;
        public static final int board_curl_corner_533=0x7f03003f;
        public static final int board_curl_corner_80=0x7f030040;
        public static final int btn_fast_forward=0x7f030041;
        public static final int btn_minus=0x7f030042;
        public static final int btn_next=0x7f030043;
        public static final int btn_next_variation=0x7f030044;
        public static final int btn_plus=0x7f030045;
        public static final int btn_previous=0x7f030046;
        public static final int btn_previous_variation=0x7f030047;
        public static final int btn_radio=0x7f030048;
        public static final int btn_radio_off=0x7f030049;
        public static final int btn_radio_off_pressed=0x7f03004a;
        public static final int btn_radio_off_selected=0x7f03004b;
        public static final int btn_radio_on=0x7f03004c;
        public static final int btn_radio_on_pressed=0x7f03004d;
        public static final int btn_radio_on_selected=0x7f03004e;
        public static final int btn_rewind=0x7f03004f;
        public static final int horizontal_divider_dark_pink=0x7f030050;
        public static final int ic_action_overflow=0x7f030051;
        public static final int ic_tab_add=0x7f030052;
        public static final int ic_tab_recent=0x7f030053;
        public static final int ic_tab_selected_add=0x7f030054;
        public static final int ic_tab_selected_recent=0x7f030055;
        public static final int ic_tab_unselected_add=0x7f030056;
        public static final int ic_tab_unselected_recent=0x7f030057;
        public static final int indication_point=0x7f030058;
        public static final int red_circle_120=0x7f030059;
        public static final int red_circle_16=0x7f03005a;
        public static final int red_circle_26=0x7f03005b;
        public static final int red_circle_36=0x7f03005c;
        public static final int red_circle_56=0x7f03005d;
        public static final int red_circle_72=0x7f03005e;
        public static final int textfield_default=0x7f03005f;
        public static final int transparent_selector=0x7f030060;
        public static final int vertical_divider_dark_pink=0x7f030061;
        public static final int white_circle_120=0x7f030062;
        public static final int white_circle_16=0x7f030063;
        public static final int white_circle_26=0x7f030064;
        public static final int white_circle_36=0x7f030065;
        public static final int white_circle_56=0x7f030066;
        public static final int white_circle_72=0x7f030067;
        public static final int white_cross_120=0x7f030068;
        public static final int white_cross_16=0x7f030069;
        public static final int white_cross_26=0x7f03006a;
        public static final int white_cross_36=0x7f03006b;
        public static final int white_cross_56=0x7f03006c;
        public static final int white_cross_72=0x7f03006d;
        public static final int white_cursor_120=0x7f03006e;
        public static final int white_cursor_16=0x7f03006f;
        public static final int white_cursor_26=0x7f030070;
        public static final int white_cursor_36=0x7f030071;
        public static final int white_cursor_56=0x7f030072;
        public static final int white_cursor_72=0x7f030073;
        public static final int white_square_120=0x7f030074;
        public static final int white_square_16=0x7f030075;
        public static final int white_square_26=0x7f030076;
        public static final int white_square_36=0x7f030077;
        public static final int white_square_56=0x7f030078;
        public static final int white_square_72=0x7f030079;
        public static final int white_stone_120=0x7f03007a;
        public static final int white_stone_16=0x7f03007b;
        public static final int white_stone_26=0x7f03007c;
        public static final int white_stone_2_120=0x7f03007d;
        public static final int white_stone_2_16=0x7f03007e;
        public static final int white_stone_2_26=0x7f03007f;
        public static final int white_stone_2_36=0x7f030080;
        public static final int white_stone_2_56=0x7f030081;
        public static final int white_stone_2_72=0x7f030082;
        public static final int white_stone_36=0x7f030083;
        public static final int white_stone_3_120=0x7f030084;
        public static final int white_stone_3_16=0x7f030085;
        public static final int white_stone_3_26=0x7f030086;
        public static final int white_stone_3_36=0x7f030087;
        public static final int white_stone_3_56=0x7f030088;
        public static final int white_stone_3_72=0x7f030089;
        public static final int white_stone_4_120=0x7f03008a;
        public static final int white_stone_4_16=0x7f03008b;
        public static final int white_stone_4_26=0x7f03008c;
        public static final int white_stone_4_36=0x7f03008d;
        public static final int white_stone_4_56=0x7f03008e;
        public static final int white_stone_4_72=0x7f03008f;
        public static final int white_stone_56=0x7f030090;
        public static final int white_stone_5_120=0x7f030091;
        public static final int white_stone_5_16=0x7f030092;
        public static final int white_stone_5_26=0x7f030093;
        public static final int white_stone_5_36=0x7f030094;
        public static final int white_stone_5_56=0x7f030095;
        public static final int white_stone_5_72=0x7f030096;
        public static final int white_stone_6_120=0x7f030097;
        public static final int white_stone_6_16=0x7f030098;
        public static final int white_stone_6_26=0x7f030099;
        public static final int white_stone_6_36=0x7f03009a;
        public static final int white_stone_6_56=0x7f03009b;
        public static final int white_stone_6_72=0x7f03009c;
        public static final int white_stone_72=0x7f03009d;
        public static final int white_stone_7_120=0x7f03009e;
        public static final int white_stone_7_16=0x7f03009f;
        public static final int white_stone_7_26=0x7f0300a0;
        public static final int white_stone_7_36=0x7f0300a1;
        public static final int white_stone_7_56=0x7f0300a2;
        public static final int white_stone_7_72=0x7f0300a3;
        public static final int white_stone_8_120=0x7f0300a4;
        public static final int white_stone_8_16=0x7f0300a5;
        public static final int white_stone_8_26=0x7f0300a6;
        public static final int white_stone_8_36=0x7f0300a7;
        public static final int white_stone_8_56=0x7f0300a8;
        public static final int white_stone_8_72=0x7f0300a9;
        public static final int white_stone_cursor_120=0x7f0300aa;
        public static final int white_stone_cursor_16=0x7f0300ab;
        public static final int white_stone_cursor_26=0x7f0300ac;
        public static final int white_stone_cursor_36=0x7f0300ad;
        public static final int white_stone_cursor_56=0x7f0300ae;
        public static final int white_stone_cursor_72=0x7f0300af;
        public static final int white_triangle_120=0x7f0300b0;
        public static final int white_triangle_16=0x7f0300b1;
        public static final int white_triangle_26=0x7f0300b2;
        public static final int white_triangle_36=0x7f0300b3;
        public static final int white_triangle_56=0x7f0300b4;
        public static final int white_triangle_72=0x7f0300b5;
    }
    public static final class id {
        private id() {}

        public static final int blackName=0x7f040000;
        public static final int blackScore=0x7f040001;
        public static final int blackStone=0x7f040002;
        public static final int boardImage=0x7f040003;
        public static final int buttonFastForward=0x7f040004;
        public static final int buttonFinish=0x7f040005;
        public static final int buttonMarkStones=0x7f040006;
        public static final int buttonNext=0x7f040007;
        public static final int buttonNextVariation=0x7f040008;
        public static final int buttonPass=0x7f040009;
        public static final int buttonPlay=0x7f04000a;
        public static final int buttonPrevious=0x7f04000b;
        public static final int buttonPreviousVariation=0x7f04000c;
        public static final int buttonResign=0x7f04000d;
        public static final int buttonRewind=0x7f04000e;
        public static final int buttonUndo=0x7f04000f;
        public static final int commentZone=0x7f040010;
        public static final int content=0x7f040011;
        public static final int countingButtons=0x7f040012;
        public static final int date=0x7f040013;
        public static final int divider=0x7f040014;
        public static final int edit_filename=0x7f040015;
        public static final int gameButtons=0x7f040016;
        public static final int game_list=0x7f040017;
        public static final int goboard=0x7f040018;
        public static final int handicap=0x7f040019;
        public static final int handicap_minus=0x7f04001a;
        public static final int handicap_plus=0x7f04001b;
        public static final int komi=0x7f04001c;
        public static final int komi_minus=0x7f04001d;
        public static final int komi_plus=0x7f04001e;
        public static final int launch=0x7f04001f;
        public static final int names=0x7f040020;
        public static final int nineButton=0x7f040021;
        public static final int nineteenButton=0x7f040022;
        public static final int play_menu=0x7f040023;
        public static final int playbackButtons=0x7f040024;
        public static final int radioGroup=0x7f040025;
        public static final int realtabcontent=0x7f040026;
        public static final int result=0x7f040027;
        public static final int thirteenButton=0x7f040028;
        public static final int vs=0x7f040029;
        public static final int whiteName=0x7f04002a;
        public static final int whiteScore=0x7f04002b;
        public static final int whiteStone=0x7f04002c;
    }
    public static final class layout {
        private layout() {}

        public static final int black_name_input=0x7f050000;
        public static final int black_score=0x7f050001;
        public static final int board_size=0x7f050002;
        public static final int edit_filename_dialog=0x7f050003;
        public static final int game_list=0x7f050004;
        public static final int game_list_container=0x7f050005;
        public static final int game_list_item=0x7f050006;
        public static final int go_board_layout=0x7f050007;
        public static final int handicap=0x7f050008;
        public static final int komi=0x7f050009;
        public static final int play_menu=0x7f05000a;
        public static final int play_menu_container=0x7f05000b;
        public static final int tab_container=0x7f05000c;
        public static final int tab_select_mode=0x7f05000d;
        public static final int variation_control=0x7f05000e;
        public static final int white_name_input=0x7f05000f;
        public static final int white_score=0x7f050010;
    }
    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher=0x7f060000;
        public static final int ic_launcher_foreground=0x7f060001;
    }
    public static final class string {
        private string() {}

        public static final int app_name=0x7f070000;
        public static final int black=0x7f070001;
        public static final int black_hint=0x7f070002;
        public static final int black_resignation=0x7f070003;
        public static final int board_coordinates_summary=0x7f070004;
        public static final int board_coordinates_title=0x7f070005;
        public static final int board_size=0x7f070006;
        public static final int by_forfeit=0x7f070007;
        public static final int by_resignation=0x7f070008;
        public static final int cancel=0x7f070009;
        public static final int children_variations=0x7f07000a;
        public static final int comment_hint=0x7f07000b;
        public static final int confirm=0x7f07000c;
        public static final int deadStones=0x7f07000d;
        public static final int delete_confirmation=0x7f07000e;
        public static final int delete_game=0x7f07000f;
        public static final int dialog_resignation_button=0x7f070010;
        public static final int disable_screen_timeout_summary=0x7f070011;
        public static final int disable_screen_timeout_title=0x7f070012;
        public static final int draw=0x7f070013;
        public static final int draw_result=0x7f070014;
        public static final int edit_filename_summary=0x7f070015;
        public static final int edit_filename_title=0x7f070016;
        public static final int edit_game=0x7f070017;
        public static final int end_game_confirmation=0x7f070018;
        public static final int end_game_instructions=0x7f070019;
        public static final int end_of_file_not_expected=0x7f07001a;
        public static final int export_file_name=0x7f07001b;
        public static final int export_game=0x7f07001c;
        public static final int export_game_short=0x7f07001d;
        public static final int finish=0x7f07001e;
        public static final int fullscreen_mode_summary=0x7f07001f;
        public static final int fullscreen_mode_title=0x7f070020;
        public static final int game_list=0x7f070021;
        public static final int handicap=0x7f070022;
        public static final int komi=0x7f070023;
        public static final int mark_unfinished_message=0x7f070024;
        public static final int mark_unfinished_title=0x7f070025;
        public static final int navigation_with_volume_keys_summary=0x7f070026;
        public static final int navigation_with_volume_keys_title=0x7f070027;
        public static final int new_game=0x7f070028;
        public static final int no=0x7f070029;
        public static final int no_games=0x7f07002a;
        public static final int no_variation=0x7f07002b;
        public static final int ok=0x7f07002c;
        public static final int on_time=0x7f07002d;
        public static final int overwrite_confirmation=0x7f07002e;
        public static final int overwrite_confirmation_title=0x7f07002f;
        public static final int pass=0x7f070030;
        public static final int play=0x7f070031;
        public static final int play_move=0x7f070032;
        public static final int playback_game=0x7f070033;
        public static final int players_names=0x7f070034;
        public static final int points=0x7f070035;
        public static final int quit_confirmation=0x7f070036;
        public static final int quit_game=0x7f070037;
        public static final int resign=0x7f070038;
        public static final int resign_confirmation=0x7f070039;
        public static final int result_unfinished=0x7f07003a;
        public static final int resume_game=0x7f07003b;
        public static final int settings=0x7f07003c;
        public static final int shared_label=0x7f07003d;
        public static final int short_winning_message=0x7f07003e;
        public static final int siblings_variations=0x7f07003f;
        public static final int single_tap_in_game_mode_summary=0x7f070040;
        public static final int single_tap_in_game_mode_title=0x7f070041;
        public static final int single_tap_in_playback_mode_summary=0x7f070042;
        public static final int single_tap_in_playback_mode_title=0x7f070043;
        public static final int toast_SGF_version_not_supported=0x7f070044;
        public static final int toast_can_not_create_file=0x7f070045;
        public static final int toast_directory_not_accessible=0x7f070046;
        public static final int toast_encoding_not_supported=0x7f070047;
        public static final int toast_export_requires_storage_permission=0x7f070048;
        public static final int toast_import_requires_storage_permission=0x7f070049;
        public static final int toast_pass=0x7f07004a;
        public static final int toast_sgf_import_error=0x7f07004b;
        public static final int toast_shared_storage_not_available=0x7f07004c;
        public static final int toast_storage_permission_never_ask_again=0x7f07004d;
        public static final int toast_successful_sgf_export=0x7f07004e;
        public static final int undo=0x7f07004f;
        public static final int variation_title=0x7f070050;
        public static final int variations=0x7f070051;
        public static final int wait_import=0x7f070052;
        public static final int white=0x7f070053;
        public static final int white_hint=0x7f070054;
        public static final int white_resignation=0x7f070055;
        public static final int winning_message=0x7f070056;
        public static final int yes=0x7f070057;
    }
    public static final class style {
        private style() {}

        public static final int OverFlow=0x7f080000;
        public static final int ThemeNoTopBar=0x7f080001;
        public static final int ThemeTopBarStartingWithHoneycomb=0x7f080002;
    }
    public static final class xml {
        private xml() {}

        public static final int preferences=0x7f090000;
    }
}
