package com.aliyun.iot.ilop.page.scan;

public final class R {

    public static final class color {
        public static final int viewfinder_mask = 0x7f06015b;
        public static final int result_view = 0x7f060139;
        public static final int viewfinder_laser = 0x7f06015a;
        public static final int contents_text = 0x7f0600b2;
        public static final int result_minor_text = 0x7f060136;
        public static final int encode_view = 0x7f0600ca;
        public static final int result_points = 0x7f060137;
        public static final int scancolor = 0x7f06013e;
        public static final int status_text = 0x7f060145;
        public static final int transparent = 0x7f060153;
        public static final int result_text = 0x7f060138;
        public static final int scan_text_white = 0x7f06013d;
        public static final int color_white_gray = 0x7f060090;
        public static final int color_white = 0x7f06008f;
        public static final int possible_result_points = 0x7f060129;
        public static final int color_gray = 0x7f060089;
        public static final int color_tranblack = 0x7f06008d;
        
    }

    public static final class drawable {
        public static final int rect_round_white_bg = 0x7f080257;
        public static final int scan_backarrow_white = 0x7f080274;
        public static final int scan_back_arrow_svg_white = 0x7f080273;
        public static final int scan_rect_tranblack_bg = 0x7f080275;
    }

    public static final class id {
        public static final int scan_fragment = 0x7f0903e7;
        public static final int scan_preview_surfaceview = 0x7f0903e8;
        public static final int scanactivity_album_textview = 0x7f0903e9;
        public static final int scanactivity_back_linearlayout = 0x7f0903ea;
        public static final int scanactivity_topbar_linearlayout = 0x7f0903eb;
        public static final int textview_resultview_des = 0x7f09046b;
        public static final int imageview_resultview_view = 0x7f0901f7;
    }

    public static final class layout {
        public static final int scan_frgment = 0x7f0c0140;
        public static final int scan_activity = 0x7f0c013f;
        public static final int view_showalbumpic = 0x7f0c0164;
    }

    public static final class raw {
        public static final int beep = 0x7f0f0001;
    }

    public static final class string {
        
        public static final int nofoundbarcode = 0x7f100301;
        public static final int app_name = 0x7f1001a2;
        public static final int scan_module_name = 0x7f10035b;
        public static final int ilop_page_scan_hint_text = 0x7f1002a0;
        public static final int ilop_page_scan_nobarcode_in_pic = 0x7f1002a1;
        public static final int ilop_page_scan_title = 0x7f1002a2;
        public static final int ilop_page_scan_type_range_tip = 0x7f1002a3;
    }

    public static final class style {
        public static final int AppTheme = 0x7f11000f;
        public static final int ScanAppTheme = 0x7f110126;
    }
}
