package com.norsalio.shebao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int loading=0x7f040000;
        public static final int main_loading=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int background_default=0x7f050002;
        public static final int black=0x7f050001;
        public static final int text1=0x7f050003;
        public static final int text_hint=0x7f050004;
        public static final int white=0x7f050000;
    }
    public static final class dimen {
        public static final int button_enter_height=0x7f060000;
    }
    public static final class drawable {
        public static final int contents_bj_press=0x7f020000;
        public static final int contents_pic_bj2=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int ic_tab_refresh2=0x7f020003;
        public static final int ic_tab_refresh2_press=0x7f020004;
        public static final int line_2px_list=0x7f020005;
        public static final int list_background_selector=0x7f020006;
        public static final int list_pic_bj_selector=0x7f020007;
        public static final int logo_denglu=0x7f020008;
        public static final int news_notification=0x7f020009;
        public static final int progressbar=0x7f02000a;
        public static final int refresh_home1=0x7f02000b;
        public static final int refresh_home10=0x7f02000c;
        public static final int refresh_home11=0x7f02000d;
        public static final int refresh_home12=0x7f02000e;
        public static final int refresh_home2=0x7f02000f;
        public static final int refresh_home3=0x7f020010;
        public static final int refresh_home4=0x7f020011;
        public static final int refresh_home5=0x7f020012;
        public static final int refresh_home6=0x7f020013;
        public static final int refresh_home7=0x7f020014;
        public static final int refresh_home8=0x7f020015;
        public static final int refresh_home9=0x7f020016;
        public static final int refresh_white1=0x7f020017;
        public static final int refresh_white10=0x7f020018;
        public static final int refresh_white11=0x7f020019;
        public static final int refresh_white12=0x7f02001a;
        public static final int refresh_white2=0x7f02001b;
        public static final int refresh_white3=0x7f02001c;
        public static final int refresh_white4=0x7f02001d;
        public static final int refresh_white5=0x7f02001e;
        public static final int refresh_white6=0x7f02001f;
        public static final int refresh_white7=0x7f020020;
        public static final int refresh_white8=0x7f020021;
        public static final int refresh_white9=0x7f020022;
        public static final int tab_refresh2_selector=0x7f020023;
        public static final int title_bar=0x7f020024;
    }
    public static final class id {
        public static final int AdLinearLayout=0x7f070011;
        public static final int activity_base_framelayout=0x7f07000d;
        public static final int article_webview=0x7f07000a;
        public static final int base_header=0x7f07000e;
        public static final int description=0x7f070007;
        public static final int enter1=0x7f070012;
        public static final int enter2=0x7f070013;
        public static final int enter3=0x7f070014;
        public static final int enter4=0x7f070015;
        public static final int enter5=0x7f070016;
        public static final int enter6=0x7f070017;
        public static final int exp_listview=0x7f070006;
        public static final int head_button=0x7f070010;
        public static final int head_frame=0x7f070001;
        public static final int head_image=0x7f070002;
        public static final int head_linear_button=0x7f070005;
        public static final int head_linear_button1=0x7f070004;
        public static final int head_progress=0x7f07000c;
        public static final int head_title=0x7f070003;
        public static final int image=0x7f070009;
        public static final int linear_image=0x7f070008;
        public static final int loading_progress=0x7f07000b;
        public static final int time=0x7f07000f;
        public static final int title=0x7f070000;
    }
    public static final class layout {
        public static final int browse=0x7f030000;
        public static final int categroup=0x7f030001;
        public static final int cateitem=0x7f030002;
        public static final int catelist=0x7f030003;
        public static final int main=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int enter_item1=0x7f080001;
        public static final int enter_item2=0x7f080002;
        public static final int enter_item3=0x7f080003;
        public static final int enter_item4=0x7f080004;
        public static final int enter_item5=0x7f080005;
        public static final int enter_item6=0x7f080006;
        public static final int netinfo_content=0x7f08000f;
        public static final int netinfo_ok=0x7f080011;
        public static final int netinfo_title=0x7f080010;
        public static final int str_exit_btncancel=0x7f08000a;
        public static final int str_exit_btnok=0x7f080009;
        public static final int str_exit_content=0x7f080007;
        public static final int str_exit_title=0x7f080008;
        public static final int update_cancel=0x7f08000e;
        public static final int update_content=0x7f08000b;
        public static final int update_ok=0x7f08000d;
        public static final int update_title=0x7f08000c;
    }
    public static final class style {
        public static final int enterButtonStyle=0x7f090000;
        public static final int progressStyle=0x7f090001;
        public static final int progressStyleMain=0x7f090002;
    }
}
