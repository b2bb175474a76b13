package com.Renrivo.android.Radiofx;

public final class R {
    public static final class anim {
        public static final int splash_screen_anim=0x7f040000;
    }
    public static final class attr {
        public static final int normal_height=0x7f010000;
        public static final int expanded_height=0x7f010001;
        public static final int grabber=0x7f010002;
        public static final int dragndrop_background=0x7f010003;
        public static final int remove_mode=0x7f010004;
        public static final int child_items_to_set_visibility_gone=0x7f010005;
    }
    public static final class color {
        public static final int default_background=0x7f060000;
        public static final int separator_line_bright=0x7f060001;
        public static final int separator_line_dark=0x7f060002;
        public static final int main_screen_default_text_color=0x7f060003;
        public static final int button_text_color=0x7f060004;
        public static final int fully_transparent=0x7f060005;
        public static final int channel_selection_text_color=0x7f060006;
    }
    public static final class dimen {
        public static final int flipper_table_margin_top=0x7f070000;
        public static final int flipper_table_margin_right=0x7f070001;
        public static final int buttons_left_right_text_padding=0x7f070002;
        public static final int buttons_height=0x7f070003;
        public static final int buttons_left_right_padding=0x7f070004;
        public static final int matrix_height=0x7f070005;
        public static final int playing_channels_text_size=0x7f070006;
        public static final int playing_channels_row_height=0x7f070007;
        public static final int top_buttons_margin=0x7f070008;
        public static final int text_size_channels_row_channelname=0x7f070009;
        public static final int text_size_channels_row_other=0x7f07000a;
        public static final int button_height_obere_zeile=0x7f07000b;
    }
    public static final class drawable {
        public static final int arrow_grey_1=0x7f020000;
        public static final int back_bu1=0x7f020001;
        public static final int back_pfeil_1=0x7f020002;
        public static final int bar_top=0x7f020003;
        public static final int button_pressed=0x7f020004;
        public static final int button_unpressed=0x7f020005;
        public static final int grid=0x7f020006;
        public static final int haken=0x7f020007;
        public static final int icon_plus=0x7f020008;
        public static final int lupe=0x7f020009;
        public static final int lupe_big=0x7f02000a;
        public static final int pfeil=0x7f02000b;
        public static final int pfeil_grau_1=0x7f02000c;
        public static final int plus_button_8_1_8=0x7f02000d;
        public static final int radiosender=0x7f02000e;
        public static final int radiosender_blau=0x7f02000f;
        public static final int rahmen=0x7f020010;
        public static final int rahmen_b=0x7f020011;
        public static final int rahmen_bl=0x7f020012;
        public static final int rahmen_br=0x7f020013;
        public static final int rahmen_caption=0x7f020014;
        public static final int rahmen_l=0x7f020015;
        public static final int rahmen_m=0x7f020016;
        public static final int rahmen_ml=0x7f020017;
        public static final int rahmen_mr=0x7f020018;
        public static final int rahmen_r=0x7f020019;
        public static final int rahmen_schatten=0x7f02001a;
        public static final int rahmen_spacer_1x1=0x7f02001b;
        public static final int rahmen_t=0x7f02001c;
        public static final int rahmen_tl=0x7f02001d;
        public static final int rahmen_tr=0x7f02001e;
        public static final int raster=0x7f02001f;
        public static final int rfx_286x286=0x7f020020;
        public static final int rfx_48x48=0x7f020021;
        public static final int shine=0x7f020022;
        public static final int shine2=0x7f020023;
    }
    public static final class id {
        public static final int bttnBackPreviousScreen=0x7f05001a;
        public static final int bttnBackPreviousScreenOverlay=0x7f05001d;
        public static final int bttnBackToMain=0x7f050041;
        public static final int bttnChannel0=0x7f050035;
        public static final int bttnChannel1=0x7f050036;
        public static final int bttnChannel2=0x7f050037;
        public static final int bttnChannelDataTimeStamp=0x7f050013;
        public static final int bttnChannelInfoTimeStamp=0x7f050011;
        public static final int bttnChannelSelection=0x7f050042;
        public static final int bttnDummyBackToMain=0x7f05003e;
        public static final int bttnExecuteSQLStatement=0x7f05000d;
        public static final int bttnExtras=0x7f050033;
        public static final int bttnExtrasOverlay=0x7f050038;
        public static final int bttnFilterChannels=0x7f05001e;
        public static final int bttnLastPlayedChannelId=0x7f05000f;
        public static final int bttnStart=0x7f05003b;
        public static final int bttnStop=0x7f05003c;
        public static final int etChannelDataTimeStamp=0x7f050012;
        public static final int etChannelInfoTimeStamp=0x7f050010;
        public static final int etExecuteSQLStatement=0x7f05000c;
        public static final int etLastPlayedChannelId=0x7f05000e;
        public static final int fling=0x7f050001;
        public static final int ivBrightSeparator=0x7f050018;
        public static final int ivBrightSeparator2=0x7f05000a;
        public static final int ivChannelIcon=0x7f050004;
        public static final int ivDarkSeparator=0x7f050017;
        public static final int ivDarkSeparator2=0x7f050009;
        public static final int ivDotMatrixBackground=0x7f05002d;
        public static final int ivDotMatrixBase=0x7f05002e;
        public static final int ivDotMatrixShine=0x7f050032;
        public static final int ivDotMatrixTop=0x7f050031;
        public static final int ivFrameB=0x7f05002c;
        public static final int ivFrameBL=0x7f05002a;
        public static final int ivFrameBR=0x7f05002b;
        public static final int ivFrameCaption=0x7f050024;
        public static final int ivFrameCaptionSpacer=0x7f050022;
        public static final int ivFrameL=0x7f050025;
        public static final int ivFrameM=0x7f050029;
        public static final int ivFrameML=0x7f050027;
        public static final int ivFrameMR=0x7f050028;
        public static final int ivFrameR=0x7f050026;
        public static final int ivFrameShadow=0x7f05003a;
        public static final int ivFrameT=0x7f050023;
        public static final int ivFrameTL=0x7f050020;
        public static final int ivFrameTR=0x7f050021;
        public static final int ivGrayArrow=0x7f050015;
        public static final int ivLupe=0x7f05001b;
        public static final int ivOnePixSeparator=0x7f05003f;
        public static final int ivPlayingChannelIcon=0x7f050040;
        public static final int ivSelectedIcon=0x7f050005;
        public static final int ivSplashImage=0x7f050045;
        public static final int llButtons=0x7f050034;
        public static final int llSplashScreen=0x7f050044;
        public static final int none=0x7f050000;
        public static final int rlChannelRow=0x7f050003;
        public static final int rlListViewBaseTop=0x7f050019;
        public static final int rlMain=0x7f05001f;
        public static final int rlPlayingChannelSelectionTop=0x7f05003d;
        public static final int slide=0x7f050002;
        public static final int tvBottomText=0x7f050008;
        public static final int tvChannelName=0x7f050043;
        public static final int tvChannelRowCount=0x7f05000b;
        public static final int tvDotMatrixText1=0x7f05002f;
        public static final int tvDotMatrixText2=0x7f050030;
        public static final int tvErrorDialogText=0x7f050014;
        public static final int tvGenreName=0x7f050016;
        public static final int tvListViewBaseTitle=0x7f05001c;
        public static final int tvMiddleText=0x7f050007;
        public static final int tvTopText=0x7f050006;
        public static final int wvViewFlipperBody=0x7f050039;
    }
    public static final class layout {
        public static final int channel_selection_row=0x7f030000;
        public static final int channel_selection_row_count=0x7f030001;
        public static final int debug_interface=0x7f030002;
        public static final int error_dialog_activity=0x7f030003;
        public static final int list_row=0x7f030004;
        public static final int listview_base=0x7f030005;
        public static final int main_radiofx_layout=0x7f030006;
        public static final int playing_channel_selection=0x7f030007;
        public static final int playing_channels_row=0x7f030008;
        public static final int splash_screen_layout=0x7f030009;
    }
    public static final class string {
        public static final int app_name=0x7f08000f;
        public static final int app_label=0x7f080010;
        public static final int general_error_message=0x7f080012;
        public static final int flipper_time=0x7f080013;
        public static final int intent_filter_name_fatal_error=0x7f080014;
        public static final int intent_filter_name_stream_tag_changed=0x7f080015;
        public static final int intent_filter_name_stop_channel_infos_download_service=0x7f080016;
        
        public static final int splashImage=0x7f080000;
        public static final int splashZoomFromX=0x7f080001;
        public static final int splashZoomToX=0x7f080002;
        public static final int splashZoomFromY=0x7f080003;
        public static final int splashZoomToY=0x7f080004;
        public static final int splashAlphaFrom=0x7f080005;
        public static final int splashAlphaTo=0x7f080006;
        public static final int splashAlphaBackTo=0x7f080007;
        public static final int splashAlphaInStartOffset=0x7f080008;
        public static final int splashAlphaInDuration=0x7f080009;
        public static final int splashZoomInStartOffset=0x7f08000a;
        public static final int splashZoomInDuration=0x7f08000b;
        public static final int splashZoomStayStartOffset=0x7f08000c;
        public static final int splashZoomStayDuration=0x7f08000d;
        public static final int splashZoomStayScale=0x7f08000e;
        public static final int icon=0x7f080011;
    }
    public static final class style {
        public static final int Theme=0x7f090000;
    }
    public static final class styleable {
        /** Attributes that can be used with a TouchListView. */
        public static final int[] TouchListView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        public static final int TouchListView_child_items_to_set_visibility_gone = 5;
        public static final int TouchListView_dragndrop_background = 3;
        public static final int TouchListView_expanded_height = 1;
        public static final int TouchListView_grabber = 2;
        public static final int TouchListView_normal_height = 0;
        public static final int TouchListView_remove_mode = 4;
    };
}
