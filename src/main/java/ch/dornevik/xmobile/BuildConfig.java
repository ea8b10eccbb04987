package ch.dornevik.xmobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ch.dornevik.xmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xmobile";
  public static final int VERSION_CODE = 261;
  public static final String VERSION_NAME = "3.1.1";
  public static final String idp_client_id = "YOUR_IDP_CLIENT_ID";
  public static final String idp_token_url = "https://idp.example/connect/token";
  public static final String vialo_upload_url = "https://appmanagement.example/api/dddfiles/company/upload";
}
