package com.belteza.boattrader;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int blue=0x7f060022;
    public static int bootsplash_background=0x7f060023;
    public static int notification_color=0x7f0603f1;
    public static int primary_dark=0x7f0603f5;
  }

  public static final class drawable {
    private drawable() {}

    public static int bootsplash=0x7f08007f;
    public static int bootsplash_logo=0x7f080080;
    public static int images_bgbackground=0x7f0800fc;
    public static int images_boattraderlanding=0x7f0800fd;
    public static int images_boattraderlogo=0x7f0800fe;
    public static int images_icons_checkmark=0x7f0800ff;
    public static int images_icons_heart=0x7f080100;
    public static int images_icons_heartfilled=0x7f080101;
    public static int images_icons_info=0x7f080102;
    public static int images_loginapple=0x7f080103;
    public static int images_loginemail=0x7f080104;
    public static int images_logingoogle=0x7f080105;
    public static int images_noimageavailable=0x7f080106;
    public static int images_placeholder=0x7f080107;
    public static int images_water=0x7f080108;
    public static int node_modules_belteza_fsbomobile_lib_commonjs_assets_images_nopicture_nopicture=0x7f080178;
    public static int node_modules_belteza_fsbomobile_lib_commonjs_assets_images_rotatedevice_rotatedevice=0x7f080179;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon=0x7f08017a;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask=0x7f08017b;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon=0x7f08017c;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon=0x7f08017d;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon=0x7f08017e;
    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_backicon=0x7f08017f;
    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_backiconmask=0x7f080180;
    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_clearicon=0x7f080181;
    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_closeicon=0x7f080182;
    public static int node_modules_reactnavigation_nativestack_node_modules_reactnavigation_elements_lib_module_assets_searchicon=0x7f080183;
    public static int rn_edit_text_material=0x7f080196;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port=0x7f0b004e;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f100000;
    public static int ic_launcher_round=0x7f100001;
    public static int ic_notification=0x7f100002;
    public static int icon=0x7f100003;
  }

  public static final class raw {
    private raw() {}

    public static int keep=0x7f120003;
  }

  public static final class string {
    private string() {}

    public static int app_name=0x7f13001d;
    public static int com_crashlytics_android_build_id=0x7f13005a;
    public static int default_web_client_id=0x7f13008e;
    public static int facebook_app_id=0x7f13015e;
    public static int facebook_client_token=0x7f13015f;
    public static int fb_login_protocol_scheme=0x7f130163;
    public static int firebase_database_url=0x7f13016c;
    public static int gcm_defaultSenderId=0x7f13016d;
    public static int google_api_key=0x7f130172;
    public static int google_app_id=0x7f130173;
    public static int google_crash_reporting_api_key=0x7f130174;
    public static int google_storage_bucket=0x7f130175;
    public static int project_id=0x7f13020e;
    public static int react_native_dev_server_ip=0x7f130210;
  }

  public static final class style {
    private style() {}

    public static int AppTheme=0x7f14000d;
    public static int BootTheme=0x7f140131;
  }

  public static final class xml {
    private xml() {}

    public static int react_native_config=0x7f16000c;
  }
}
