package com.tormevex.publish;

public final class R {

    public static final class anim {
        public static final int anim_player_voice = 2130968590;
    }

    public static final class drawable {
        public static final int album = 2130837572;
        public static final int ic_cropper_autocrop = 2130837772;
        public static final int ic_cropper_back = 2130837773;
        public static final int ic_cropper_crop_bottom = 2130837774;
        public static final int ic_cropper_crop_left = 2130837775;
        public static final int ic_cropper_crop_right = 2130837776;
        public static final int ic_cropper_crop_top = 2130837777;
        public static final int ic_cropper_rotate_right = 2130837778;
        public static final int ic_publish_activity_goback = 2130837784;
        public static final int ic_publish_player_bg = 2130837785;
        public static final int ic_publish_player_bg3 = 2130837786;
        public static final int ic_publish_player_close_normal = 2130837787;
        public static final int ic_publish_player_close_presssed = 2130837788;
        public static final int ic_publish_player_voice1 = 2130837789;
        public static final int ic_publish_player_voice2 = 2130837790;
        public static final int ic_publish_player_voice3 = 2130837791;
        public static final int ic_publish_recording_normal = 2130837792;
        public static final int ic_publish_recording_pressed = 2130837793;
        public static final int ic_publish_toobar_image_normal = 2130837794;
        public static final int ic_publish_toobar_image_pressedl = 2130837795;
        public static final int ic_publish_toolbar_en = 2130837796;
        public static final int ic_publish_toolbar_marker_normal = 2130837797;
        public static final int ic_publish_toolbar_recorder_normal = 2130837798;
        public static final int ic_publish_toolbar_recorder_pressed = 2130837799;
        public static final int ic_publish_toolbar_zh = 2130837800;
        public static final int login_top_background = 2130837856;
        public static final int publish_btn_white = 2130837904;
        public static final int publish_player_close = 2130837905;
        public static final int publish_recorder_progressbar = 2130837906;
        public static final int publish_recording = 2130837907;
        public static final int publish_toolbar_image = 2130837908;
        public static final int publish_toolbar_recorder = 2130837909;
        public static final int shape_gray_border_corner_rect = 2130837994;
        public static final int slidedown = 2130838003;
        public static final int slideup = 2130838004;
        public static final int takephoto = 2130838014;
    }

    public static final class id {
        public static final int albumimg = 2131493463;
        public static final int audio = 2131493456;
        public static final int audioText = 2131493493;
        public static final int audio_player = 2131493486;
        public static final int back = 2131493172;
        public static final int cancelimg = 2131493465;
        public static final int crop_confirm = 2131493171;
        public static final int crop_image_view = 2131492985;
        public static final int crop_revise = 2131493170;
        public static final int edit_content = 2131493492;
        public static final int edit_title = 2131493470;
        public static final int footer = 2131492984;
        public static final int header = 2131492983;
        public static final int image = 2131492934;
        public static final int im_choose_photo = 2131493473;
        public static final int im_close_photo = 2131493469;
        public static final int im_close_voice = 2131493487;
        public static final int im_new_photo = 2131493474;
        public static final int im_new_voice = 2131493476;
        public static final int im_photo = 2131493468;
        public static final int im_record = 2131493483;
        public static final int im_record_voice = 2131493475;
        public static final int languageSelect = 2131493494;
        public static final int lv_choose_image = 2131493477;
        public static final int lv_photo_menu = 2131493458;
        public static final int lv_photo_result = 2131493467;
        public static final int lv_record = 2131493491;
        public static final int lv_record_voice = 2131493478;
        public static final int lv_title = 2131492991;
        public static final int lv_voice_record = 2131493479;
        public static final int lv_voice_result = 2131493485;
        public static final int pbar_record = 2131493480;
        public static final int post_toolbar = 2131493472;
        public static final int post_view = 2131492993;
        public static final int rotate_right = 2131493173;
        public static final int takephotoimg = 2131493460;
        public static final int timer = 2131493457;
        public static final int toolbar = 2131493440;
        public static final int tv_album = 2131493464;
        public static final int tv_album_panel = 2131493462;
        public static final int tv_back = 2131492992;
        public static final int tv_cancel = 2131493466;
        public static final int tv_comment_fake = 2131493490;
        public static final int tv_comment_title = 2131493489;
        public static final int tv_publish = 2131493488;
        public static final int tv_record_hint = 2131493481;
        public static final int tv_record_time = 2131493484;
        public static final int tv_take_photo = 2131493461;
        public static final int tv_take_photo_panel = 2131493459;
        public static final int view_apart = 2131493471;
        public static final int view_voice_height = 2131493482;
    }

    public static final class layout {
        public static final int activity_crop_image = 2130903066;
        public static final int activity_publish_post = 2130903068;
        public static final int crop_image_footer = 2130903112;
        public static final int crop_image_header = 2130903113;
        public static final int crop_result_view = 2130903114;
        public static final int view_publish_audio_player = 2130903265;
        public static final int view_publish_image_selector = 2130903266;
        public static final int view_publish_post = 2130903267;
        public static final int view_publish_post_toolbar = 2130903268;
        public static final int view_publish_record = 2130903269;
        public static final int view_publish_replay = 2130903270;
        public static final int view_publish_replay_followread = 2130903271;
        public static final int view_publish_replay_translate = 2130903272;
    }

    public static final class raw {
        public static final int of = 2131034112;
        public static final int office = 2131034113;
        public static final int pull_event = 2131034114;
        public static final int refreshing_sound = 2131034115;
        public static final int reset_sound = 2131034116;
    }


    public static final class string {
        public static final int action_settings = 2131099668;
        public static final int album = 2131099683;
        public static final int app_name = 2131099648;
        public static final int cancel = 2131099681;
        public static final int choice = 2131099677;
        public static final int confirm = 2131099680;
        public static final int crop_confirm = 2131099674;
        public static final int crop_confirm_title = 2131099675;
        public static final int cropper_activity_title = 2131099673;
        public static final int external_storage_err = 2131099691;
        public static final int hello_world = 2131099667;
        public static final int loading = 2131099678;
        public static final int no_storage_card = 2131099671;
        public static final int not_enough_space = 2131099672;
        public static final int preparing_card = 2131099670;
        public static final int publish = 2131099685;
        public static final int publish_comment_fake_hint = 2131099690;
        public static final int publish_post_activity_title = 2131099686;
        public static final int publish_post_content_hint = 2131099688;
        public static final int publish_post_title_hint = 2131099687;
        public static final int publish_record_hint = 2131099689;
        public static final int publish_record_too_short = 2131099692;
        public static final int rechoice = 2131099676;
        public static final int reply = 2131099684;
        public static final int save_err = 2131099679;
        public static final int saving_image = 2131099669;
        public static final int take_photo = 2131099682;
    }

    public static final class style {
        public static final int AppTheme = 2131165478;
        public static final int PublishApartLineStyle = 2131165480;
        public static final int PublishPhotoTextStyle = 2131165479;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 2131361861;

        public static final int activity_vertical_margin = 2131361862;
        public static final int publish_content_height = 2131361876;
        public static final int text_20px = 2131361875;
        public static final int text_22px = 2131361874;
        public static final int text_24px = 2131361873;
        public static final int text_26px = 2131361872;
        public static final int text_28px = 2131361871;
        public static final int text_30px = 2131361870;
        public static final int text_32px = 2131361869;
        public static final int text_34px = 2131361868;
        public static final int text_36px = 2131361867;
        public static final int text_38px = 2131361866;
        public static final int text_48px = 2131361865;
        public static final int text_52px = 2131361864;
        public static final int text_64px = 2131361863;
    }

    public static final class color {
        public static final int bar_top_line_gray = 2131296320;
        public static final int bg_banner = 2131296308;
        public static final int bg_image = 2131296309;
        public static final int black_translucent = 2131296307;
        public static final int footer_text = 2131296311;
        public static final int footer_text_disable = 2131296312;
        public static final int publish_post_content_hint = 2131296326;
        public static final int publish_post_content_text = 2131296325;
        public static final int publish_post_title_hint = 2131296324;
        public static final int publish_post_title_text = 2131296323;
        public static final int publish_post_toolbar_bg = 2131296313;
        public static final int publish_reply_toolbar_bg = 2131296314;
        public static final int publish_text_black = 2131296317;
        public static final int publish_text_light_gray = 2131296316;
        public static final int publish_text_light_red = 2131296315;
        public static final int record_bg = 2131296322;
        public static final int text_black = 2131296321;
        public static final int title_text = 2131296310;
        public static final int transparent = 2131296318;
        public static final int trans_black = 2131296319;
        public static final int white = 2131296327;
    }
}
