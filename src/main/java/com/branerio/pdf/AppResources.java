package com.branerio.pdf;

import cn.com.branerio.hospital.R;

/**
 * The PDF screens' resource ids, as aliases of the generated R fields.
 */
public final class AppResources {

    public static final class IdRes {
        public static final int bt_check_cert = R.id.bt_check_cert;
        public static final int iv_file_status = R.id.iv_file_status;
        public static final int ll_signAlgorithm = R.id.ll_signAlgorithm;
        public static final int progress_pdf = R.id.progress_pdf;
        public static final int progress_pdf_rl = R.id.progress_pdf_rl;
        public static final int rl_back = R.id.rl_back;
        public static final int rl_fenye = R.id.rl_fenye;
        public static final int rv_photo = R.id.rv_photo;
        public static final int rv_show = R.id.rv_show;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_all = R.id.tv_all;
        public static final int tv_author = R.id.tv_author;
        public static final int tv_conclusion = R.id.tv_conclusion;
        public static final int tv_current = R.id.tv_current;
        public static final int tv_file_status = R.id.tv_file_status;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_serial = R.id.tv_serial;
        public static final int tv_signAlgorithm = R.id.tv_signAlgorithm;
        public static final int tv_sign_time = R.id.tv_sign_time;
        public static final int tv_signer = R.id.tv_signer;
        public static final int tv_time = R.id.tv_time;
        public static final int tv_title = R.id.tv_title;
        public static final int vp_show = R.id.vp_show;
        public static final int yinzhang_iv = R.id.yinzhang_iv;
    }

    public static final class LayoutRes {
        public static final int activity_electrosign_result = R.layout.activity_electrosign_result;
        public static final int activity_mycert_detail = R.layout.activity_mycert_detail;
        public static final int activity_pdf_preview = R.layout.activity_pdf_preview;
        public static final int activity_pdf_thumb = R.layout.activity_pdf_thumb;
        public static final int activity_signture_list = R.layout.activity_signture_list;
    }

    public static final class StringRes {
        public static final int button_ok = R.string.button_ok;
        public static final int dialog_title = R.string.dialog_title;
        public static final int message_download_pdf_again = R.string.message_download_pdf_again;
        public static final int message_download_pdf_fail_not_exist = R.string.message_download_pdf_fail_not_exist;
        public static final int message_download_pdf_timeout = R.string.message_download_pdf_timeout;
        public static final int text_cancel = R.string.text_cancel;
        public static final int text_data_range = R.string.text_data_range;
        public static final int text_signture_stauts_unvalid = R.string.text_signture_stauts_unvalid;
        public static final int text_signture_stauts_valid = R.string.text_signture_stauts_valid;
        public static final int text_signture_unvalid_detail = R.string.text_signture_unvalid_detail;
        public static final int text_signture_valid_detail = R.string.text_signture_valid_detail;
        public static final int text_signture_valid_detail_s = R.string.text_signture_valid_detail_s;
        public static final int text_sure = R.string.text_sure;
        public static final int tip_dialog_loadding = R.string.tip_dialog_loadding;
        public static final int tip_file_permisson = R.string.tip_file_permisson;
        public static final int tip_network_useless = R.string.tip_network_useless;
    }

    public static final class DrawableRes {
        public static final int wuxiao = R.drawable.wuxiao;
        public static final int youxiao = R.drawable.youxiao;
    }

    public static final class id {
        public static final int iv_thumb = R.id.iv_thumb;
        public static final int pdf_ll = R.id.pdf_ll;
        public static final int tv_item = R.id.tv_item;
        public static final int tv_item_value = R.id.tv_item_value;
    }

    public static final class layout {
        public static final int adapter_signture = R.layout.adapter_signture;
        public static final int item_pdf = R.layout.item_pdf;
    }

    public static final class string {
        public static final int text_signer_item = R.string.text_signer_item;
    }
}
