package com.branerio.sdk.facesign;

/**
 * Resource ids of the SDK's screens: aliases of com.branerio.sdk.facesign.R, grouped as the
 * callers name them (IdRes = R.id, StringIds = R.string, LayoutRes = R.layout, ColorRes = R.color,
 * DrawableRes = R.drawable, StyleRes = R.style).
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class IdRes {
        public static final int bt_check_cert = R.id.bt_check_cert;
        public static final int bt_comfirm = R.id.bt_comfirm;
        public static final int bt_confirm = R.id.bt_confirm;
        public static final int bt_next = R.id.bt_next;
        public static final int bt_start = R.id.bt_start;
        public static final int btn_faceSwiping = R.id.btn_faceSwiping;
        public static final int btn_takePhoto = R.id.btn_takePhoto;
        public static final int checkbox = R.id.checkbox;
        public static final int et_code = R.id.et_code;
        public static final int et_hospital_name = R.id.et_hospital_name;
        public static final int et_login_password = R.id.et_login_password;
        public static final int et_login_password1 = R.id.et_login_password1;
        public static final int et_login_password2 = R.id.et_login_password2;
        public static final int et_worker_id = R.id.et_worker_id;
        public static final int hospital_list_rl_emtry = R.id.hospital_list_rl_emtry;
        public static final int hospital_list_rl_network = R.id.hospital_list_rl_network;
        public static final int img_display = R.id.img_display;
        public static final int img_display1 = R.id.img_display1;
        public static final int img_display2 = R.id.img_display2;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_delect = R.id.iv_delect;
        public static final int iv_pwdVisibility = R.id.iv_pwdVisibility;
        public static final int iv_saoma = R.id.iv_saoma;
        public static final int iv_take = R.id.iv_take;
        public static final int line_close = R.id.line_close;
        public static final int ll_remember_pin = R.id.ll_remember_pin;
        public static final int ll_tip = R.id.ll_tip;
        public static final int mSurfaceView = R.id.mSurfaceView;
        public static final int mask_face_view = R.id.mask_face_view;
        public static final int mask_view = R.id.mask_view;
        public static final int ocr_decode = R.id.ocr_decode;
        public static final int ocr_decode_succeeded = R.id.ocr_decode_succeeded;
        public static final int ocr_decoding = R.id.ocr_decoding;
        public static final int ocr_face_decode_failed = R.id.ocr_face_decode_failed;
        public static final int ocr_face_decode_move = R.id.ocr_face_decode_move;
        public static final int ocr_hand = R.id.ocr_hand;
        public static final int ocr_quit = R.id.ocr_quit;
        public static final int preview_view = R.id.preview_view;
        public static final int rb_phone = R.id.rb_phone;
        public static final int rg_login_type = R.id.rg_login_type;
        public static final int rl_back = R.id.rl_back;
        public static final int rl_display = R.id.rl_display;
        public static final int rl_display1 = R.id.rl_display1;
        public static final int rl_display2 = R.id.rl_display2;
        public static final int rl_layout = R.id.rl_layout;
        public static final int rv_hospitallist = R.id.rv_hospitallist;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_check_cert = R.id.tv_check_cert;
        public static final int tv_code = R.id.tv_code;
        public static final int tv_file_name = R.id.tv_file_name;
        public static final int tv_msg = R.id.tv_msg;
        public static final int tv_site = R.id.tv_site;
        public static final int tv_sure = R.id.tv_sure;
        public static final int tv_tip_third = R.id.tv_tip_third;
        public static final int tv_title = R.id.tv_title;
        public static final int wv_content = R.id.wv_content;
    }

    public static final class StringIds {
        public static final int bt_code = R.string.bt_code;
        public static final int bt_code_count = R.string.bt_code_count;
        public static final int button_cancel = R.string.button_cancel;
        public static final int button_ok = R.string.button_ok;
        public static final int button_setting = R.string.button_setting;
        public static final int cancel = R.string.cancel;
        public static final int dialog_title = R.string.dialog_title;
        public static final int error_null_idcard = R.string.error_null_idcard;
        public static final int error_null_user_name = R.string.error_null_user_name;
        public static final int hint_input_rev_code = R.string.hint_input_rev_code;
        public static final int hint_input_worker_id = R.string.hint_input_worker_id;
        public static final int retry = R.string.retry;
        public static final int tack_picture_tip_back = R.string.tack_picture_tip_back;
        public static final int tack_picture_tip_front = R.string.tack_picture_tip_front;
        public static final int text_authorize_request = R.string.text_authorize_request;
        public static final int text_authorized = R.string.text_authorized;
        public static final int text_cancel = R.string.text_cancel;
        public static final int text_choose_hospital = R.string.text_choose_hospital;
        public static final int text_fingerprint_login = R.string.text_fingerprint_login;
        public static final int text_identity_request = R.string.text_identity_request;
        public static final int text_login_request = R.string.text_login_request;
        public static final int text_logined = R.string.text_logined;
        public static final int text_logined_reject = R.string.text_logined_reject;
        public static final int text_not_authorize = R.string.text_not_authorize;
        public static final int text_not_sign = R.string.text_not_sign;
        public static final int text_rejected = R.string.text_rejected;
        public static final int text_sign_request = R.string.text_sign_request;
        public static final int text_signed = R.string.text_signed;
        public static final int text_sure = R.string.text_sure;
        public static final int timeout_msg = R.string.timeout_msg;
        public static final int tip_camera_permisson = R.string.tip_camera_permisson;
        public static final int tip_check_message = R.string.tip_check_message;
        public static final int tip_file_permisson = R.string.tip_file_permisson;
        public static final int tip_first_no_pin = R.string.tip_first_no_pin;
        public static final int tip_jump_scan_qr_code = R.string.tip_jump_scan_qr_code;
        public static final int tip_not_disturb = R.string.tip_not_disturb;
        public static final int tip_pin_check = R.string.tip_pin_check;
        public static final int tip_place_idcard = R.string.tip_place_idcard;
        public static final int tip_qrcode_error = R.string.tip_qrcode_error;
        public static final int tip_scan_qr_code = R.string.tip_scan_qr_code;
        public static final int tip_webank_permisson = R.string.tip_webank_permisson;
        public static final int tips_setting_comfirm_pin_rules = R.string.tips_setting_comfirm_pin_rules;
        public static final int tips_setting_default_comfirm_pin_rules = R.string.tips_setting_default_comfirm_pin_rules;
        public static final int tips_setting_default_pin_rules = R.string.tips_setting_default_pin_rules;
        public static final int tips_setting_pin_rules = R.string.tips_setting_pin_rules;
        public static final int tips_wrong_pin = R.string.tips_wrong_pin;
        public static final int valid_password = R.string.valid_password;
    }

    public static final class LayoutRes {
        public static final int activity_face_swiping = R.layout.activity_face_swiping;
        public static final int activity_finish_cert = R.layout.activity_finish_cert;
        public static final int activity_finish_recert = R.layout.activity_finish_recert;
        public static final int activity_finish_setting_photo = R.layout.activity_finish_setting_photo;
        public static final int activity_hospital_list = R.layout.activity_hospital_list;
        public static final int activity_setup_cert = R.layout.activity_setup_cert;
        public static final int activity_worker_id_input = R.layout.activity_worker_id_input;
        public static final int adapter_hospital_list_head = R.layout.adapter_hospital_list_head;
        public static final int certification_activity_camera = R.layout.certification_activity_camera;
        public static final int dialog_face_swiping = R.layout.dialog_face_swiping;
        public static final int dialog_face_swiping_agreement = R.layout.dialog_face_swiping_agreement;
        public static final int pin_activity_check_valid = R.layout.pin_activity_check_valid;
        public static final int pin_activity_input = R.layout.pin_activity_input;
        public static final int pin_activity_setting = R.layout.pin_activity_setting;
        public static final int pin_activity_sms = R.layout.pin_activity_sms;
        public static final int view_toast = R.layout.view_toast;
    }

    public static final class ColorRes {
        public static final int idcard_normal_color = R.color.idcard_normal_color;
        public static final int idcard_vertify_success = R.color.idcard_vertify_success;
        public static final int toolbar_default_color = R.color.toolbar_default_color;
    }

    public static final class DrawableRes {
        public static final int xianshi = R.drawable.xianshi;
        public static final int yincang = R.drawable.yincang;
    }

    public static final class StyleRes {
        public static final int CustomDialog = R.style.CustomDialog;
    }

    public static final class id {
        public static final int confirm_btn = R.id.confirm_btn;
        public static final int et_identity = R.id.et_identity;
        public static final int et_name = R.id.et_name;
        public static final int rl_goback = R.id.rl_goback;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_title = R.id.tv_title;
    }

    public static final class layout {
        public static final int certification_activity_input_confirm = R.layout.certification_activity_input_confirm;
    }

    public static final class string {
        public static final int button_ok = R.string.button_ok;
        public static final int cancel = R.string.cancel;
        public static final int error_data = R.string.error_data;
        public static final int error_null_idcard = R.string.error_null_idcard;
        public static final int retry = R.string.retry;
        public static final int sure = R.string.sure;
        public static final int timeout_msg = R.string.timeout_msg;
        public static final int tip_dialog_loadding = R.string.tip_dialog_loadding;
        public static final int tip_dialog_name_idcard = R.string.tip_dialog_name_idcard;
        public static final int tip_input_name_idcard = R.string.tip_input_name_idcard;
        public static final int tip_webank_permisson = R.string.tip_webank_permisson;
    }

    public static final class styleable {
        public static final int[] PinInputView = R.styleable.PinInputView;
        public static final int PinInputView_actionColor = R.styleable.PinInputView_actionColor;
        public static final int PinInputView_lineColor = R.styleable.PinInputView_lineColor;
        public static final int PinInputView_textPassworColor = R.styleable.PinInputView_textPassworColor;
    }
}
