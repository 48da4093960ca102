package net.meltator.app;

/**
 * Wrapper class for accessing generated resources.
 */
@SuppressWarnings("all")
public final class R {
  private R() {
  }

  public static final class color {
    public static int black = 0x7f050021;

    public static int purple_200 = 0x7f05004c;

    public static int purple_500 = 0x7f05004d;

    public static int purple_700 = 0x7f05004e;

    public static int splash_background = 0x7f050055;

    public static int teal_200 = 0x7f05005c;

    public static int teal_700 = 0x7f05005d;

    public static int white = 0x7f050062;

    private color() {
    }
  }

  public static final class drawable {
    public static int ic_account = 0x7f07005b;

    public static int ic_add = 0x7f07005c;

    public static int ic_add_image = 0x7f07005d;

    public static int ic_amex = 0x7f07005e;

    public static int ic_arrow_back_rounded = 0x7f07007c;

    public static int ic_back = 0x7f07005f;

    public static int ic_camera = 0x7f070066;

    public static int ic_coins = 0x7f070067;

    public static int ic_copy = 0x7f070068;

    public static int ic_files = 0x7f070069;

    public static int ic_forward = 0x7f07006a;

    public static int ic_home = 0x7f07006b;

    public static int ic_info = 0x7f07006c;

    public static int ic_jcb = 0x7f07006d;

    public static int ic_launcher_background = 0x7f07006e;

    public static int ic_launcher_foreground = 0x7f07006f;

    public static int ic_logout = 0x7f070070;

    public static int ic_magic = 0x7f070071;

    public static int ic_mastercard = 0x7f070072;

    public static int ic_more = 0x7f070073;

    public static int ic_open = 0x7f070074;

    public static int ic_paypal = 0x7f070075;

    public static int ic_receipt = 0x7f070076;

    public static int ic_send = 0x7f070077;

    public static int ic_subscribe = 0x7f070078;

    public static int ic_user = 0x7f070079;

    public static int ic_visa = 0x7f07007a;

    public static int ic_wechatpay = 0x7f07007b;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_foreground = 0x7f0c0001;

    public static int ic_launcher_round = 0x7f0c0002;

    private mipmap() {
    }
  }

  public static final class string {
    public static int about = 0x7f0d001b;

    public static int aboutMessage = 0x7f0d00ca;

    public static int account = 0x7f0d001c;

    public static int add = 0x7f0d001d;

    public static int add_credit = 0x7f0d001e;

    public static int agree_terms_privacy_and = 0x7f0d001f;

    public static int agree_terms_privacy_prefix = 0x7f0d0020;

    public static int amount = 0x7f0d0021;

    public static int app_name = 0x7f0d0023;

    public static int billing = 0x7f0d0025;

    public static int can_not_open_file = 0x7f0d002d;

    public static int cancel = 0x7f0d002e;

    public static int change = 0x7f0d002f;

    public static int check_verification_code = 0x7f0d0030;

    public static int choose_plan = 0x7f0d0031;

    public static int cleaned = 0x7f0d0032;

    public static int cleanup = 0x7f0d0033;

    public static int cleanup_file_message = 0x7f0d0034;

    public static int confirm = 0x7f0d00cb;

    public static int copy = 0x7f0d0037;

    public static int copyright = 0x7f0d0038;

    public static int cost = 0x7f0d0039;

    public static int created = 0x7f0d003a;

    public static int credits = 0x7f0d003b;

    public static int delete = 0x7f0d003e;

    public static int download_failed = 0x7f0d003f;

    public static int editor_prompt_placeholder = 0x7f0d0041;

    public static int email_address = 0x7f0d0042;

    public static int email_placeholder = 0x7f0d0043;

    public static int file_too_large = 0x7f0d0044;

    public static int files = 0x7f0d0045;

    public static int getting_verification_code = 0x7f0d0046;

    public static int home = 0x7f0d0047;

    public static int insufficient_balance_message = 0x7f0d004a;

    public static int invalid_email = 0x7f0d004b;

    public static int invalid_verification_code = 0x7f0d004c;

    public static int loaded = 0x7f0d00cc;

    public static int loading = 0x7f0d004d;

    public static int logging_in = 0x7f0d004e;

    public static int login = 0x7f0d004f;

    public static int logout = 0x7f0d0050;

    public static int logout_message = 0x7f0d0051;

    public static int me = 0x7f0d008b;

    public static int month = 0x7f0d008c;

    public static int name = 0x7f0d008d;

    public static int network_error = 0x7f0d008f;

    public static int next = 0x7f0d0090;

    public static int no = 0x7f0d0091;

    public static int not_found = 0x7f0d0092;

    public static int ok = 0x7f0d0094;

    public static int open = 0x7f0d0095;

    public static int payment = 0x7f0d0096;

    public static int payment_amount_of = 0x7f0d0097;

    public static int payment_success_message = 0x7f0d0098;

    public static int please_recharge = 0x7f0d00cd;

    public static int privacy = 0x7f0d0099;

    public static int privacy_policy = 0x7f0d009a;

    public static int processing_failed = 0x7f0d009b;

    public static int profile = 0x7f0d00ce;

    public static int prompt = 0x7f0d009c;

    public static int prompts = 0x7f0d009d;

    public static int recharge = 0x7f0d00cf;

    public static int refresh = 0x7f0d00a0;

    public static int refund = 0x7f0d00a1;

    public static int registered = 0x7f0d00a2;

    public static int reload = 0x7f0d00a3;

    public static int retry = 0x7f0d00a4;

    public static int save = 0x7f0d00a5;

    public static int saved_successfully = 0x7f0d00a6;

    public static int send = 0x7f0d00a9;

    public static int server_error = 0x7f0d00aa;

    public static int service_unavailable = 0x7f0d00ab;

    public static int session_expired = 0x7f0d00ac;

    public static int setting = 0x7f0d00ad;

    public static int share = 0x7f0d00ae;

    public static int status = 0x7f0d00b3;

    public static int storage_permission_required = 0x7f0d00b5;

    public static int subscribe = 0x7f0d00b6;

    public static int subscription_notice = 0x7f0d00b7;

    public static int take_a_photo = 0x7f0d00ba;

    public static int terms = 0x7f0d00bc;

    public static int terms_of_service = 0x7f0d00bd;

    public static int too_many_requests = 0x7f0d00be;

    public static int unable_open_image = 0x7f0d00c1;

    public static int unable_to_save_photo = 0x7f0d00c2;

    public static int update = 0x7f0d00c3;

    public static int update_available_message = 0x7f0d00c4;

    public static int verification_code = 0x7f0d00c5;

    public static int verification_placeholder = 0x7f0d00c6;

    public static int welcome_info = 0x7f0d00c7;

    public static int yes = 0x7f0d00c8;

    public static int you_current_subscribe_plan = 0x7f0d00c9;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Meltator = 0x7f0e010f;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 0x7f100000;

    public static int data_extraction_rules = 0x7f100001;

    public static int file_paths = 0x7f100002;

    private xml() {
    }
  }
}
