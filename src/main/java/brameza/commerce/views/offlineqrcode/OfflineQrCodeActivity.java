/*
 * Shows a payment QR code that joins a server-issued online code with a locally generated offline
 * code, and falls back to offline-only codes built from cached key and account parameters when
 * there is no network. At start, initData reads the launch extras and calls loadPayData. With a
 * network it fetches the account list, makes sure a verified key is cached (requestDeskKey) and
 * calls prepareQrCode; without one it restores the cached list and calls loadOfflineCode. Both
 * paths end in generateOfflineQrCode, which draws the image and, for online codes, opens a
 * WebSocket that waits for the pay result. A one-minute scheduler and account switching both go
 * through uiHandler to repeat this, while the key, QR parameters, account list and offline use
 * counter persist in PrefsUtil.
 */
package brameza.commerce.views.offlineqrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import brameza.commerce.R;
import brameza.commerce.callback.OfflineCallback;
import brameza.commerce.api.ApiUrls;
import brameza.commerce.component.LoadingDialog;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.AppConfig;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.CardNumberFormatter;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.OfflineCodeUtils;
import brameza.commerce.utils.PrefsUtil;
import brameza.commerce.utils.StatusBarUtils;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.BaseActivity;
import brameza.commerce.views.OpenDoorSucActivity;
import brameza.commerce.views.QrCodeActivity;
import brameza.commerce.views.ScanPayResultActivity;
import brameza.commerce.views.SecurityNoticeMonitor;
import brameza.commerce.views.offlineqrcode.dialog.AccountItem;
import brameza.commerce.views.offlineqrcode.dialog.RadioSelectionDialog;
import brameza.commerce.views.offlineqrcode.response.DeskKeyResponse;
import brameza.commerce.views.offlineqrcode.response.QrCodeDataResponse;
import brameza.commerce.views.offlineqrcode.response.QrCodeResponse;
import brameza.commerce.views.offlineqrcode.response.QrCodeResponse2;
import brameza.commerce.views.offlineqrcode.response.RandomResponse;
import brameza.commerce.views.offlineqrcode.response.ResultResponse;

/**
 * Views are bound by ButterKnife in onCreate, so every handler, callback and scheduled refresh
 * that touches them relies on bind having already run.
 */
public class OfflineQrCodeActivity extends BaseActivity {

    @BindView(R.id.offline_title_back)
    TextView titleBack;
    @BindView(R.id.offline_ll_qr_account)
    RelativeLayout offlineLlQrAccount;//离线账户
    @BindView(R.id.offline_img_QRCode)
    ImageView offlineImgQrCode;//离线码二维码
    @BindView(R.id.online_img_barcode)
    ImageView onlineImgBarcode;//联机码条形码
    @BindView(R.id.online_tv_barcode)
    TextView onlineTvBarcode;//联机码条形码文本
    @BindView(R.id.offline_img_QRBack)
    ImageView offlineImgQrBack;
    @BindView(R.id.ll_qr_fail_notice)
    LinearLayout llQrFailNotice;
    @BindView(R.id.btn_offline_qr_fail_retry)
    Button btnOfflineQrFailRetry;
    @BindView(R.id.offline_notice)
    TextView offlineNotice;
    @BindView(R.id.qr_cardView)
    CardView qrCardView;
    @BindView(R.id.offline_refresh)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.ll_offline_qr_security_notice)
    LinearLayout llQrSecurityNotice;
    @BindView(R.id.offline_ll_bar_qr)
    LinearLayout offlineLlBarQr;
    @BindView(R.id.offline_iv_account_img)
    ImageView accountImg;
    @BindView(R.id.offline_tv_account_name)
    TextView accountName;
    @BindView(R.id.qr_security_button)
    Button qrSecurityButton;
    @BindView(R.id.online_ll_barcode)
    LinearLayout onlineLlBarcode;

    /**
     * Key data (version, algorithm, key id, issuer) used in every generated code; it is reloaded
     * from the cached "offline_deskey_sha1_params" JSON before each generation.
     */
    private DeskKeyResponse deskKeyResponse;
    /**
     * Account parameters for the code payload, parsed from "offline_qr_code_params"; an empty
     * cache leaves it null, which loadOfflineCode checks before reading pid.
     */
    private QrCodeResponse qrCodeResponse;
    /**
     * Position in accounts of the chosen pay account; it starts at 0, matching
     * fetchPayAccountList, which always shows the first account after loading.
     */
    private int selectedIndex = 0;
    /**
     * Number of offline codes generated since the last online one, mirrored in the
     * "offline_qr_code_used_num" preference; loadOfflineCode refuses to generate once it reaches
     * 15.
     */
    private static int usedCodeNum;
    private Context context;
    private LoadingDialog loadingDialog;
    private String userId = "";
    private String pid;//用于和禁用列表中的code做对比
    private String disabledCodes = "";//禁用列表

    /**
     * Static so the current codes survive across instances; an empty onlineCode is what makes
     * generateOfflineQrCode take the offline branch and count the code.
     */
    private static String onlineCode = "";//联机码
    private static String offlineCode = "";//离机码
    private Gson gson = new Gson();
    private List<QrCodeResponse2.PayItem> accounts = new ArrayList<>();
    private RadioSelectionDialog accountDialog;
    /**
     * Endpoint for the pay-result socket, read once in initData.
     */
    private String websocketUrl = "";
    /**
     * The socket of the most recent online code; it is replaced on each online generation and
     * closed in onDestroy.
     */
    private WebSocketConnection payResultConnection;
    /**
     * Account and card id used by refreshes and requests; the handler's message 2 overwrites both
     * when the user picks another account.
     */
    private static String account = "";
    private static String cardId = "";
    /**
     * Launch source from the "key" extra; only "COUPON" changes the requested code type, and any
     * other value except "HOME" also reads the coupon id and display text.
     */
    private String sourceType = "HOME";
    private String codeType = "00";
    private String quanId;
    private String content = "";

    /**
     * Warning shown once when only three offline codes remain (see loadOfflineCode).
     */
    NoticeDialogFragment noticeDialog = new NoticeDialogFragment();
    private SecurityNoticeMonitor securityMonitor;
    /**
     * Guards registerSecurityListener, which runs on every onResume, so the monitor is started
     * only once until onDestroy stops it.
     */
    private boolean securityListening = false;
    /**
     * Set when the offline codes run out and the scheduler is paused; the next successful online
     * generation resumes the scheduler and clears it.
     */
    private boolean pendingResume = false;

    /**
     * Built on the thread that constructs the activity, the main thread, so messages posted from
     * the scheduler thread are handled where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 only triggers the pull-to-refresh animation; the actual reload
                    // happens in the listener set by setupRefreshListener.
                    smartRefreshLayout.autoRefresh();
                    break;
                case 2:
                    //切换账户结束后重新初始化数据和请求onlineCode
                    if (!content.isEmpty()) {
                        // A non-empty content comes from a non-HOME launch and replaces the
                        // account name; in that case the account icon is not reloaded.
                        accountName.setText(content);
                    } else {
                        accountName.setText(accounts.get(selectedIndex).getName());
                        Glide.with(context)
                                .load(ApiUrls.getBaseUrl() + "phonepaymentimages/" + accounts.get(selectedIndex).getPicUrl())
                                .placeholder(R.drawable.card_icon)
                                .error(R.drawable.card_icon)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(accountImg);
                    }
                    // The static account and card id are updated before prepareQrCode, so later
                    // refreshes use the newly selected account.
                    account = accounts.get(selectedIndex).getAccount();
                    cardId = accounts.get(selectedIndex).getValue();
                    // Clearing the cached parameters makes prepareQrCode call fetchQrCodeParams
                    // for the new account instead of reusing the previous account's data.
                    PrefsUtil.putString("offline_qr_code_params", "");
                    //网络环境优先拉取联机码
                    prepareQrCode(accounts.get(selectedIndex).getAccount());
                    break;
            }
        }
    };
    /**
     * 区分于普通Executors.newSingleThreadScheduledExecutor() 的Scheduler可暂停和继续
     */
    PausableScheduler scheduler = new PausableScheduler(1, new BasicThreadFactory.Builder().namingPattern("example-pause-resume-schedule-pool-%d").daemon(true).build());

    private void startAutoRefresh() {

        // First tick after 60 seconds, then every 60 seconds; the task only posts message 1, so no
        // view work runs on the scheduler thread.
        scheduler.scheduleAtFixedRate(() -> uiHandler.sendEmptyMessage(1), 60000, 60000, TimeUnit.MILLISECONDS);
    }
    private void pauseScheduler() {
        scheduler.pause();

    }
    private void resumeScheduler() {
        scheduler.resume();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_qr_code);
        this.context = this;
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);
        securityMonitor = SecurityNoticeMonitor.from(this);
        // The timer starts before any data loads; its first tick comes a minute later, by which
        // time the initial load is usually done.
        startAutoRefresh();
        initData();
        setupRefreshListener();
        setMaxBrightness();

    }

    private void setupRefreshListener() {
        // With a network the whole online path runs again for the current static account; without
        // one, a new offline code is generated from the cache.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            if (NetworkUtils.isNetworkAvailable(context)) {
                prepareQrCode(account);
            } else {
                loadOfflineCode();
            }
        });
    }

    private void initData() {
        loadingDialog.show();
        Intent intent = getIntent();
        // Extras are read only when present; otherwise the defaults "HOME" and an empty content
        // stay in effect.
        if (intent.getExtras() != null) {
            sourceType = intent.getStringExtra("key");
            if (!sourceType.equals("HOME")) {
                quanId = intent.getStringExtra("QuanID");
                content = intent.getStringExtra("content");
            }
        }
        // Starts with the logged-in user's account; the card id is filled later from the account
        // list.
        account = UserMe.load().getAccount();
        websocketUrl = ApiUrls.getWebSocketUrl();
        loadPayData();
    }

    private void loadPayData() {
        // Location of the public-key package file; if it is missing, a new key is requested even
        // when a key is cached.
        String acsPath = Environment.getExternalStorageDirectory() + "/Android/data/brameza.commerce/files/APPAIBAAKB.txt";
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // The list cached by fetchPayAccountList lets the account switcher and name stay
            // usable offline; an empty cache leaves accounts empty.
            String payList = PrefsUtil.getString("offline_pay_list");
            if (!payList.isEmpty()) {
                accounts = gson.fromJson(payList, QrCodeResponse2.class).getData().getPayList();
            }
            loadOfflineCode();
        } else {
            offlineNotice.setVisibility(View.GONE);
            onlineLlBarcode.setVisibility(View.VISIBLE);
            // The account list must come first because it sets userId, which decides below whether
            // the cached key still belongs to this user.
            fetchPayAccountList(account, (requestId, errorCode, data) -> {
                if (errorCode == 0) {
                    String deskeyParams = PrefsUtil.getString("offline_deskey_sha1_params");
                    //如果acs文件包不存在，则需要重新请求公钥文件包
                    if (FileUtils.exists(acsPath) && !deskeyParams.isEmpty()) {
                        //刚才请求账户列表时，已经请求到了userId了
                        DeskKeyResponse storedKey = gson.fromJson(deskeyParams, DeskKeyResponse.class);
                        // A cached key whose keyId equals userId is reused; for another user a new
                        // key is requested, and requestDeskKey stores it before continuing.
                        if (storedKey.getData().getKeyId().equals(userId)) {
                            prepareQrCode(account);
                        } else {
                            requestDeskKey(account);
                        }
                    } else {
                        requestDeskKey(account);
                    }
                }
            });
        }
    }

    /**
     * Offline generation: clears onlineCode so the code is counted, then rebuilds both responses
     * from the preferences.
     */
    private void loadOfflineCode() {
        offlineNotice.setVisibility(View.VISIBLE);
        onlineLlBarcode.setVisibility(View.GONE);
        onlineCode = "";
        usedCodeNum = PrefsUtil.getInt("offline_qr_code_used_num");
        String deskeyParams = PrefsUtil.getString("offline_deskey_sha1_params");
        String qrParams = PrefsUtil.getString("offline_qr_code_params");
        deskKeyResponse = gson.fromJson(deskeyParams, DeskKeyResponse.class);
        qrCodeResponse = gson.fromJson(qrParams, QrCodeResponse.class);
        if (qrCodeResponse != null) {
            pid = qrCodeResponse.getData().getPid(); //用于和禁用码对比
            disabledCodes = qrCodeResponse.getData().getDisabledCodes();//用于和禁用码对比
        }
        //如果是禁用码，无论什么情况，也不生成二维码
        if (qrCodeResponse != null && disabledCodes.contains(pid)) {
            offlineNotice.setText("您的账户不支持脱机码，请联网后重试！");
            offlineImgQrCode.setImageResource(R.drawable.qr_code_fail);
            offlineImgQrCode.setClickable(false);
            loadingDialog.dismiss();
            //确保刷新一直可以依次
            smartRefreshLayout.finishRefresh();
        } else {
            // No key, no parameters, or 15 codes already used all end here; pausing the scheduler
            // stops the timed refreshes until an online code succeeds again.
            if (deskeyParams.isEmpty() || qrParams.isEmpty() || usedCodeNum >= 15) {
                llQrFailNotice.setVisibility(View.VISIBLE);
                loadingDialog.dismiss();
                smartRefreshLayout.finishRefresh();
                pauseScheduler();
                pendingResume=true;
            } else {
                //只剩3个码时,显示提示对话框
                if (usedCodeNum > 11) {
                    if ((15 - usedCodeNum) == 3) {
                        noticeDialog.show(getSupportFragmentManager(), "NoticeDialog");
                    }
                    generateOfflineQrCode(deskKeyResponse, qrCodeResponse);
                } else {
                    generateOfflineQrCode(deskKeyResponse, qrCodeResponse);
                }
            }

        }
    }

    /**
     * Needs the card id from the locally stored random data; when none is stored, no request is
     * made and the load goes no further.
     */
    private void requestDeskKey(String account) {
        String cardId = readLocalCardId();
        if (!cardId.isEmpty()) {
            OfflineQrCodeRepository.getInstance().requestDeskey(cardId, account, (requestId, errorCode, data) -> {
                if (errorCode == 0) {
                    deskKeyResponse = gson.fromJson(data.toString(), DeskKeyResponse.class);
                    // The transport succeeded; the response's own errorCode "0" marks a key that
                    // can be checked.
                    if (deskKeyResponse.getErrorCode().equals("0")) {
                        String ks = deskKeyResponse.getData().getDesKey();
                        String hash = deskKeyResponse.getData().getSha1();
                        // The key is kept and QR generation continues only when the key passes
                        // verification. On failure, checkSignature shows the toast and nothing more
                        // is requested.
                        if (checkSignature(ks, hash)) {
                            PrefsUtil.putString("offline_deskey_sha1_params", data.toString());
                            prepareQrCode(account);
                        }
                    } else {
                        Toast.makeText(context, deskKeyResponse.getErrorMsg(), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Requires a verified key in the cache, otherwise it first fetches one, and requestDeskKey
     * calls back into this method. Then it fetches the online code and generates from cached
     * parameters, or fetches them if there are none.
     */
    private void prepareQrCode(String account) {
        String deskeyParams = PrefsUtil.getString("offline_deskey_sha1_params");
        //没有已校验的密钥时，先请求公钥文件包
        if (deskeyParams.isEmpty()) {
            requestDeskKey(account);
            return;
        }
        deskKeyResponse = gson.fromJson(deskeyParams, DeskKeyResponse.class);
        String qrParams = PrefsUtil.getString("offline_qr_code_params");
        // Only COUPON changes the code type. Every other source keeps "00".
        if (sourceType.equals("COUPON")) {
            // Once set to "01" it stays, which is consistent because sourceType does not change
            // after initData.
            codeType = "01";
        }
        fetchOnlineBarcode(account, cardId, codeType, quanId, (requestId, errorCode, data) -> {
            // qrParams was read before the request, so a cache cleared by an account switch still
            // leads to fetchQrCodeParams. If the online request fails, fetchOnlineBarcode never
            // calls back, so nothing is generated.
            if (errorCode == 0 && !qrParams.isEmpty()) {
                qrCodeResponse = gson.fromJson(qrParams, QrCodeResponse.class);
                generateOfflineQrCode(deskKeyResponse, qrCodeResponse);
            } else if (errorCode == 0){
                fetchQrCodeParams(account);
            }
        });
    }

    /**
     * Parses the JSON from OfflineCodeUtils.readRandomData and returns its card id, or an empty
     * string when nothing is stored.
     */
    private String readLocalCardId() {
        String randomData = OfflineCodeUtils.readRandomData();
        if (randomData != null && !randomData.isEmpty()) {
            RandomResponse randomResponse = gson.fromJson(randomData, RandomResponse.class);
            return randomResponse.getMessage().getData().getCardId();
        } else {
            return "";
        }
    }

    /**
     * verifyDesKey answers with a JSON result; message code 0 means the key matches its hash, and
     * any other code shows its description as a toast.
     */
    private boolean checkSignature(String ks, String hash) {
        String retValue = OfflineCodeUtils.verifyDesKey(ks, hash);
        ResultResponse resultResponse = gson.fromJson(retValue, ResultResponse.class);
        if (resultResponse.getMessage().getCode() == 0) {
            return true;
        } else {
            Toast.makeText(context, resultResponse.getMessage().getDescription(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Fetches the base parameters for the account; on errorCode "0" they are cached, their pid and
     * disabled list are refreshed, and a code is generated at once.
     */
    private void fetchQrCodeParams(String account) {
        OfflineQrCodeRepository.getInstance().requestOcBaseParams(account, (requestId, errorCode, data) -> {
            if (errorCode == 0) {
                // The body is trimmed before parsing, but the untrimmed text is what gets cached.
                qrCodeResponse = gson.fromJson(data.toString().trim(), QrCodeResponse.class);
                if (qrCodeResponse.getErrorCode().equals("0")) {
                    PrefsUtil.putString("offline_qr_code_params", data.toString());
                    pid = qrCodeResponse.getData().getPid();//用于和禁用码对比
                    disabledCodes = qrCodeResponse.getData().getDisabledCodes();//用于和禁用码对比
                    generateOfflineQrCode(deskKeyResponse, qrCodeResponse);
                } else {
                    Toast.makeText(context, qrCodeResponse.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, data.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Builds the JSON payload from the key and the account parameters, has OfflineCodeUtils turn
     * it into the offline code, then draws the combined or offline-only image.
     */
    private void generateOfflineQrCode(DeskKeyResponse deskKeyResponse, QrCodeResponse qrCodeResponse) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("ver", deskKeyResponse.getData().getVersion());
            jb.put("algorithm_id", deskKeyResponse.getData().getAlgorithmId());
            jb.put("key_id", deskKeyResponse.getData().getKeyId());
            // Offline: the counter is raised and saved first, so the payload carries 1 for the
            // first code after an online one, then 2, and so on. Online: the saved count is reset
            // to 0 and the order is always "1".
            if (onlineCode.isEmpty()) {
                usedCodeNum = usedCodeNum + 1;
                PrefsUtil.putInt("offline_qr_code_used_num", usedCodeNum);
                jb.put("order_num", usedCodeNum + "");
            } else {
                //如果使用联机码,则清除编号
                PrefsUtil.putInt("offline_qr_code_used_num", 0);
                jb.put("order_num", "1");
            }
            jb.put("account", qrCodeResponse.getData().getAccount());
            jb.put("cardid", qrCodeResponse.getData().getCardId().trim());
            jb.put("pid", qrCodeResponse.getData().getPid().trim());
            jb.put("sex", qrCodeResponse.getData().getSex());
            jb.put("identityid", qrCodeResponse.getData().getIdentityId().trim());
            jb.put("cardacc_online_balance", qrCodeResponse.getData().getOnlineBalance());
            // Creation time in whole seconds since the epoch, sent as a string.
            jb.put("qrcode_create_time", System.currentTimeMillis() / 1000 + "");
            jb.put("qrcode_expdate_unit", "3");
            jb.put("qrcode_expdate", qrCodeResponse.getData().getExpireDate().trim());
            jb.put("qrcode_issuer_code", deskKeyResponse.getData().getIssuerCode().trim());
            jb.put("name", qrCodeResponse.getData().getName());
            jb.put("sno", qrCodeResponse.getData().getSno());
            //只输出参数名，不输出个人信息和密钥
            Logger.log("qrCodeParams------>%s", String.valueOf(jb.names()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The generator returns JSON whose message code "0" means success; on any other code the
        // description is shown and the image is left unchanged.
        String offlineData = OfflineCodeUtils.generateOfflineCode(jb.toString());
        QrCodeDataResponse dataResponse = gson.fromJson(offlineData, QrCodeDataResponse.class);
        if (!dataResponse.getMessage().getCode().equals("0")) {
            Toast.makeText(context, dataResponse.getMessage().getDescription(), Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
            return;
        }
        offlineCode = dataResponse.getMessage().getData().getQrCode();
        Logger.log("offline code\n长度------>%d", offlineCode.length());
        //有联机码时，禁用账户只显示联机码
        if (!onlineCode.isEmpty()) {
            pid = this.qrCodeResponse.getData().getPid();//用于和禁用码对比
            disabledCodes = this.qrCodeResponse.getData().getDisabledCodes();//用于和禁用码对比
            if (disabledCodes.contains(pid)) {
                offlineImgQrCode.setImageBitmap(BarcodeUtils.createQrCode(onlineCode, 0));
            } else {
                offlineImgQrCode.setImageBitmap(BarcodeUtils.createQrCode(onlineCode + "SO" + offlineCode, 0));
            }
            logRawQrCode(offlineCode);
            // Only online codes get a result listener; the offline branch opens none.
            listenForPayResult(onlineCode);
            offlineNotice.setVisibility(View.GONE);
            llQrFailNotice.setVisibility(View.GONE);
            smartRefreshLayout.finishRefresh();
            loadingDialog.dismiss();
            // Resumes the scheduler paused when the offline codes ran out, now that the online
            // path works again.
            if(pendingResume){
                resumeScheduler();
                pendingResume=false;
            }
        } else {
            // Offline-only content: a fixed prefix of zeros, then "SO" and the offline code; the
            // scheduler is not resumed here.
            offlineImgQrCode.setImageBitmap(BarcodeUtils.createQrCode("00000000000000000000SO" + offlineCode, 0));
            logRawQrCode(offlineCode);
            smartRefreshLayout.finishRefresh();
            loadingDialog.dismiss();
        }

    }

    /**
     * 监听通行码刷卡结果
     */
    private void listenForPayResult(String code) {
        // Only the newest code is listened for: the connection of an earlier code is closed.
        if (payResultConnection != null) {
            payResultConnection.disconnect();
        }
        // The handler keeps its own final reference, so it sends on and disconnects the connection
        // it belongs to even after payResultConnection is replaced.
        final WebSocketConnection connection = payResultConnection = new WebSocketConnection();
        WebSocketHandler webSocketHandler = new WebSocketHandler() {
            @Override
            public void onOpen() {
                super.onOpen();
                if (connection.isConnected()) {
                    // The server is told which code to watch by sending it wrapped in parentheses
                    // once the socket opens.
                    connection.sendTextMessage("(" + code + ")");
                }
            }

            @Override
            public void onTextMessage(String payload) {
                super.onTextMessage(payload);
                try {
                    // The payload is URL-decoded as UTF-8 before the prefix check below.
                    String result = URLDecoder.decode(payload, "UTF-8");
                    // A decoded result starting with "brameza_0" opens the door-success screen.
                    // Any other result is treated as a payment result.
                    if (result.startsWith("brameza_0")) {
                        Intent intent = new Intent(context, OpenDoorSucActivity.class);
                        intent.putExtra("timestamp", result);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ScanPayResultActivity.class);
                        intent.putExtra("PayResult", result);
                        startActivity(intent);
                    }
                    //关闭连接并结束当前界面
                    if (connection.isConnected()) {
                        connection.disconnect();
                    }
                    finish();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose(int code, String reason) {
                super.onClose(code, reason);
            }
        };
        try {
            // Each online generation opens its own connection, kept in payResultConnection.
            connection.connect(websocketUrl, webSocketHandler);
        } catch (WebSocketException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取联机支付码和条形码
     */
    private void fetchOnlineBarcode(String account, String cardId, String codeType, String quanId, OfflineCallback callback) {
        // On success the raw response becomes the static onlineCode, and the barcode image and
        // grouped number are drawn. On failure only a toast is shown and the refresh is ended, and
        // the callback is not called.
        OfflineQrCodeRepository.getInstance().requestOfflineBarcode(account, cardId, codeType, quanId, (requestId, errorCode, data) -> {
            if (errorCode == 0) {
                onlineCode = data.toString();
                onlineLlBarcode.setVisibility(View.VISIBLE);
                String newCode = CardNumberFormatter.normalize(data.toString());
                onlineTvBarcode.setText(CardNumberFormatter.format(newCode));
                onlineImgBarcode.setImageBitmap(BarcodeUtils.createBarcode(data.toString()));
                callback.onResult(0, 0, "succeed");
            } else {
                Toast.makeText(context, "获取联机码失败！请重试", Toast.LENGTH_SHORT).show();
                smartRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 获取账户列表
     */
    private void fetchPayAccountList(String account, OfflineCallback callback) {
        // Caches the raw list for offline use and takes userId, the accounts and the first
        // account's card id. A server-side error closes the screen, and a transport error does
        // nothing.
        OfflineQrCodeRepository.getInstance().requestOfflineBarcodeList(account, (requestId, errorCode, data) -> {
            if (errorCode == 0) {
                QrCodeResponse2 qrCodeResponse2 = gson.fromJson(data.toString(), QrCodeResponse2.class);
                if (qrCodeResponse2.getErrorCode().equals("0")) {
                    PrefsUtil.putString("offline_pay_list", data.toString());
                    userId = qrCodeResponse2.getData().getUserId();
                    accounts = qrCodeResponse2.getData().getPayList();
                    cardId = accounts.get(0).getValue();
                    accountName.setText(accounts.get(0).getName());
                    Glide.with(context)
                            .load(ApiUrls.getBaseUrl() + "phonepaymentimages/" + accounts.get(0).getPicUrl())
                            .placeholder(R.drawable.card_icon)
                            .error(R.drawable.card_icon)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(accountImg);
                    callback.onResult(0, 0, "succeed");
                } else {
                    Toast.makeText(context, qrCodeResponse2.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                    finish();
                }
            }
        });
    }

    //选择支付账户
    @OnClick
    void switchAccount() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showAccountSwitchDialog();
        } else {
            Toast.makeText(context, "请联网后切换支付账户！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 展示账户切换对话框
     */
    private void showAccountSwitchDialog() {
        // With no accounts loaded, a refresh is triggered instead of showing an empty dialog.
        if (accounts == null || accounts.size() == 0) {
            //账户列表没请求到的话，则重新请求刷新数据
            uiHandler.sendEmptyMessage(1);
            return;
        }
        List<AccountItem> items = new ArrayList<>();
        // One item per account, with the current selection pre-checked.
        for (int i = 0; i < accounts.size(); i++) {
            items.add(new AccountItem(accounts.get(i).getName(),
                    ApiUrls.getBaseUrl() + "phonepaymentimages/" + accounts.get(i).getPicUrl(),
                    accounts.get(i).getDescPay(),
                    i == selectedIndex));
        }

        accountDialog = new RadioSelectionDialog(OfflineQrCodeActivity.this, R.style.Theme_Light_Dialog, items);

        Window window = accountDialog.getWindow();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // The dialog fills the screen width and sits at the bottom.
        p.width = d.getWidth();
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);
        if (AppConfig.getInstance().isChinese()) {
            accountDialog.setTitleText(getString(R.string.pay_type_choice));
        } else {
            accountDialog.setTitleText("Select Account");
        }
        accountDialog.show();
        // Runs when the dialog closes; picking the same account changes nothing, and any other
        // pick goes through message 2 to reload for that account.
        accountDialog.setDismissCallback(() -> {
            int selected = accountDialog.getSelectedIndex();
            if (selectedIndex == selected) {
                return;
            }
            selectedIndex = selected;
            uiHandler.sendEmptyMessage(2);

        });
    }

    //关闭页面
    @OnClick
    void closePage() {
        finish();
    }

    //展开大条形码
    @OnClick
    void showBigBar() {
        // Shows the online code as a large barcode; type 2 selects the long online format in
        // BarCodeActivity.
        Intent intentBarCode = new Intent(context, BarCodeActivity.class);
        intentBarCode.putExtra("code_num", onlineCode);//联机码
        intentBarCode.putExtra("type", 2);//联机码长码类型
        startActivity(intentBarCode);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    //展开条形码数字显示
    @OnClick
    void showBarNum() {
        // Same action as showBigBar, bound to the barcode number.
        Intent intentBarCode = new Intent(context, BarCodeActivity.class);
        intentBarCode.putExtra("code_num", onlineCode);//联机码
        intentBarCode.putExtra("type", 2);//联机码长码类型
        startActivity(intentBarCode);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    //展开大二维码
    @OnClick
    void showBigQr() {
        // Enlarges the QR code with a shared-element transition on the image named "profile".
        Intent intentQrCode = new Intent(context, QrCodeActivity.class);
        if (!onlineCode.isEmpty()) {
            // The content follows the image shown: a disabled account shows the online code alone.
            intentQrCode.putExtra("code_num", pid != null && disabledCodes.contains(pid) ? onlineCode : onlineCode + "SO" + offlineCode);
        } else {
            // With no online code the offline-only content is shown, the same as in
            // generateOfflineQrCode.
            intentQrCode.putExtra("code_num", "00000000000000000000" + "SO" + offlineCode);
        }
        intentQrCode.putExtra("type", 1);//二维码
        ActivityOptionsCompat compat = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this, offlineImgQrCode, "profile");
        ActivityCompat.startActivity(context, intentQrCode, compat.toBundle());
    }

    /**
     * 输出二维码原始数据的长度
     */
    private void logRawQrCode(String offlineCode) {
        // Decodes the code only to log the length of its raw data, never the content.
        if (null != offlineCode && !offlineCode.isEmpty()) {
            String rawData = OfflineCodeUtils.decodeOfflineCode(offlineCode);
            Logger.log("二维码原始数据长度------>%d", rawData == null ? 0 : rawData.length());
        }
    }

    //断网情况下刷新数据
    @OnClick
    void checkNetData() {
        // Retry button: with a network it starts a refresh, which runs the online path.
        if (NetworkUtils.isNetworkAvailable(context)) {
            smartRefreshLayout.autoRefresh();
        } else {
            Toast.makeText(context, "请连接网络后重试！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown: the dialog is closed, the monitor stopped and the socket closed, and
        // shutdownNow ends the timer so no more refresh messages are posted.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        unregisterSecurityListener();
        if (payResultConnection != null) {
            payResultConnection.disconnect();
        }
        scheduler.shutdownNow();
    }


    /**
     * 设置屏幕最大亮度
     */
    public void setMaxBrightness() {
        // 255 is the top of the brightness range, so scanners can read the code.
        StatusBarUtils.setBrightness(this, 255);//设置其亮度（最大）
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration repeats on every resume, but the securityListening flag makes all calls
        // after the first do nothing.
        registerSecurityListener();
    }

    @OnClick
    void closeNotice() {
        llQrSecurityNotice.setVisibility(View.GONE);
        qrCardView.setVisibility(View.VISIBLE);
    }

    // 监听安全隐患通知
    private void registerSecurityListener() {
        // On a notice the code card is hidden behind the warning until closeNotice is tapped; the
        // monitor keeps running until onDestroy.
        if (!securityListening && securityMonitor != null) {
            securityMonitor.setListener(new SecurityNoticeMonitor.SecurityNoticeListener() {
                @Override
                public void onSecurityNotice(String securityNotices) {
                    llQrSecurityNotice.setVisibility(View.VISIBLE);
                    qrCardView.setVisibility(View.GONE);
                }

            });
            securityMonitor.start();
            securityListening = true;
        }
    }

    private void unregisterSecurityListener() {
        // Stops the monitor and clears the flag, so a later registerSecurityListener would start
        // it again.
        if (securityListening && securityMonitor != null) {
            securityMonitor.stop();
            securityListening = false;
        }
    }

}
