/*
 * One background HandlerThread owns the WebSocket connection and does its work through a single
 * Handler. Static entry points and socket callbacks only post messages, and handleMessage acts on
 * them in order. The static instance, its mConnection and wsListener must be set, and start() and
 * then waitUntilReady() called, before any static method runs, since they all dereference
 * instance.handler or instance.mConnection. Each socket open also connects a Google location
 * client that reports position through RestUserSetLocation. A close that was not requested is
 * retried every COUNT_TRIES_TIME until COUNT_TRIES is exceeded, and then the listener gets a
 * timeout error.
 */
package me.quadaza.lib.ws;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketOptions;

import me.quadaza.lib.rest.RestUserSetLocation;
import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.interfaces.WebSocketListener;

public abstract class WebSocketLooper extends HandlerThread implements WebSocket.ConnectionHandler, Handler.Callback {

    /**
     * COUNT_TRIES_WHAT has no case of its own and lands in the default branch, which makes one
     * reconnect attempt.
     */
    private static final int RECEIVE_COMMAND_WHAT = 995;
    private static final int COMPLETE_COMMAND_WHAT = 994;
    private static final int SEND_COMMAND_WHAT = 996;
    private static final int DISCONNECT_WHAT = 997;
    private static final int CONNECT_WHAT = 998;
    private static final int COUNT_TRIES_WHAT = 999;
    /**
     * Milliseconds between socket reconnect attempts and between location client retries.
     */
    private static final int COUNT_TRIES_TIME = 2000;

    private static final int COUNT_TRIES = 5;

    private GoogleApiClient client;
    private Handler handler;
    /**
     * countTries counts socket reconnect attempts; clientTries counts location client retries
     * since the last socket open.
     */
    private int countTries = 0, clientTries = 0;
    protected WebSocketListener wsListener;
    protected WebSocketConnection mConnection;
    /**
     * reconnect makes onClose connect again after a disconnect requested by CONNECT_WHAT;
     * disconnectByUser tells requested closes from drops; pendingConnect stops connect() from
     * queueing a second connect before the first resolves.
     */
    private boolean reconnect = false, disconnectByUser = false, pendingConnect = false;
    protected static WebSocketLooper instance = null;
    protected WebSocketLooper() {
        super("WebSocketLooper");
    }

    public static boolean isConnected(){
        return instance.mConnection.isConnected();
    }
    /**
     * Cancelling a queued retry and zeroing the count means an explicit connect starts a fresh
     * series of COUNT_TRIES attempts.
     */
    public static void connect(){
        if (!isConnected() && !instance.pendingConnect) {
            instance.pendingConnect = true;
            instance.handler.removeMessages(COUNT_TRIES_WHAT);
            instance.countTries = 0;
            instance.handler.sendEmptyMessage(CONNECT_WHAT);
        }
    }

    /**
     * Sends run on the looper thread 100 ms later, after any earlier queued messages.
     */
    public static void sendCommand(__ApiWsRequest obj){
        Message m = new Message();
        m.what = SEND_COMMAND_WHAT;
        m.obj = obj;

        instance.handler.sendMessageDelayed(m, 100);
    }
    /**
     * The handler marks the close as user requested, so onClose schedules no retry.
     */
    public static void disconnect(){
        if (isConnected())
            instance.handler.sendEmptyMessage(DISCONNECT_WHAT);
    }

    /**
     * Must follow start(), since getLooper returns null for a thread that is not alive and
     * otherwise blocks until the looper exists.
     */
    public synchronized void waitUntilReady() {
        handler = new Handler(getLooper(), this);
    }

    private GoogleApiClient.OnConnectionFailedListener clientFailed = new GoogleApiClient.OnConnectionFailedListener(){
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "Google Api Client failed: " + connectionResult.getErrorMessage());
            // Each failure retries the location client connection after COUNT_TRIES_TIME, at most
            // COUNT_TRIES times after each socket open, and only while the socket is open.
            if (++instance.clientTries <= COUNT_TRIES)
                instance.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if the socket closed meanwhile, because onClose has already
                        // disconnected the client.
                        if (isConnected())
                            instance.client.connect();
                    }
                }, COUNT_TRIES_TIME);
        }
    };
    /**
     * Coordinates are sent as strings made by concatenation, so 52.5 becomes "52.5"; a null
     * location, as getLastLocation can return, sends nothing.
     */
    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (location != null)
                new RestUserSetLocation(location.getLatitude() + "", location.getLongitude() + "").build();
        }
    };
    private GoogleApiClient.ConnectionCallbacks clientConnected = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // Reports the last known position at once, then asks for updates about every 600000 ms
            // (10 minutes) and no more often than every 300000 ms (5 minutes).
            locationListener.onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(client));

            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(600000);
            mLocationRequest.setFastestInterval(300000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(client, mLocationRequest, locationListener);
        }

        @Override
        public void onConnectionSuspended(int i) {
            ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "Google Api Client suspended: " + i);
        }
    };

    /*
    CONNECTION STATES
     */
    @Override
    public void onOpen() {
        // Clearing pendingConnect lets later connect() calls through; the location retry budget
        // restarts and any queued reconnect attempt is cancelled because the socket is up.
        pendingConnect = false;
        clientTries = 0;
        client.connect();
        wsListener.opened();
        handler.removeMessages(COUNT_TRIES_WHAT);
        // Cleared so that a later unexpected close counts as a drop and is retried.
        disconnectByUser = false;
        ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "socket was opened");
    }
    @Override
    public void onClose(int code, String reason) {
        // Only an unrequested close schedules a retry; a requested close reconnects only when
        // CONNECT_WHAT set reconnect, and disconnectByUser stays true until the next open.
        pendingConnect = false;
        client.disconnect();
        wsListener.closed();
        ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "socket was closed by reason " + reason + " code error=" + code);
        if (!disconnectByUser){
            handler.sendEmptyMessageDelayed(COUNT_TRIES_WHAT, COUNT_TRIES_TIME);
        }
        else if (reconnect){
            reconnect = false;
            connect();
        }
    }

    @Override
    public void onTextMessage(String payload) {
        // Parsing happens later in handleMessage, so a payload that build rejects is logged there
        // instead of failing inside the socket callback.
        Message m = new Message();
        m.what = RECEIVE_COMMAND_WHAT;
        m.obj = payload;

        handler.sendMessage(m);
    }
    /**
     * Raw and binary frames are ignored; only text messages reach the listener.
     */
    @Override
    public void onRawTextMessage(byte[] payload) {
    }
    @Override
    public void onBinaryMessage(byte[] payload) {
    }

    //builds the object handed to the listener from a raw incoming message
    protected abstract __ApiObjectBase build(String raw);

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            // The built object goes out in a second message, so the listener gets it in a later
            // handleMessage call; when build throws, the error is logged and the payload dropped,
            // and a payload is logged only after a successful build.
            case RECEIVE_COMMAND_WHAT:
                String payload = (String) msg.obj;
                try {
                    Message m = new Message();
                    m.what = COMPLETE_COMMAND_WHAT;
                    m.obj = build(payload);

                    handler.sendMessage(m);
                    ApiLogWriter.writeToFile(ApiLogWriter.Prefix.WS_IN,payload);
                }
                catch (Exception e){
                    ApiLogWriter.exceptionToFile("WebSocketLooper:handleMessage", e);
                }
                break;
            case COMPLETE_COMMAND_WHAT:
                wsListener.income((__ApiObjectBase) msg.obj);
                break;
            case CONNECT_WHAT:
                // The location client is created once, on the first connect, and reused after
                // that.
                if (instance.client == null){
                    instance.client = new GoogleApiClient.Builder(CoreApiManager.getContext())
                            .addConnectionCallbacks(instance.clientConnected)
                            .addOnConnectionFailedListener(instance.clientFailed)
                            .addApi(LocationServices.API)
                            .build();
                }
                // A connect on an open socket becomes a reconnect: DISCONNECT_WHAT sets
                // disconnectByUser, so onClose takes the reconnect branch and calls connect()
                // again.
                if (mConnection.isConnected()){
                    reconnect = true;
                    disconnect();
                    ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "reconnect requested");
                }
                else {
                    try {
                        // With no session no URL can be built, so the listener is told the socket
                        // is closed and no retry is scheduled.
                        if (CoreApiManager.getSession() == null){
                            pendingConnect = false;
                            wsListener.closed();
                            ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "no connection because session is null");
                        }
                        else {
                            // Host H and session S give H/?s=S; the socket connect timeout is
                            // 180000 ms (3 minutes).
                            String uri = CoreApiManager.getWsHost() + "/?s=" + CoreApiManager.getSession();
                            WebSocketOptions options = new WebSocketOptions();
                            options.setSocketConnectTimeout(180000);
                            mConnection.connect(uri, instance,  options);
                            ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "try to connect to " + CoreApiManager.getWsHost());
                        }
                    } catch (WebSocketException e) {
                        ApiLogWriter.exceptionToFile("WebSocketLooper:handleMessage", e);
                        // Handled as a socket that could not connect (code 2): listener told,
                        // retry scheduled.
                        onClose(2, e.getMessage());
                    }
                }
                break;
            case SEND_COMMAND_WHAT:
                try {
                    String raw = ((__ApiWsRequest) msg.obj).getRaw();
                    // Any exception here, including a failed reconnect or send, is only logged and
                    // the request is dropped.
                    if (!mConnection.isConnected())
                        mConnection.reconnect();
                    mConnection.sendTextMessage(raw);
                    ApiLogWriter.writeToFile(ApiLogWriter.Prefix.WS_OUT, raw);
                }
                catch (Exception e){
                    ApiLogWriter.exceptionToFile("WebSocketLooper:handleMessage", e);
                }
                break;
            case DISCONNECT_WHAT:
                // Set before disconnecting so that the resulting onClose schedules no retry.
                instance.disconnectByUser = true;
                mConnection.disconnect();
                ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "disconnect requested");
                break;
            // Reached by COUNT_TRIES_WHAT from onClose: after five retries countTries is 5, the
            // sixth close makes it 6, which exceeds COUNT_TRIES, so the listener gets TimeOut and
            // no further retry is queued.
            default:
                countTries++;
                if (countTries > COUNT_TRIES) {
                    ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "max tries for reconnect");
                    wsListener.error(WebSocketListener.WsErrorType.TimeOut);
                }
                else {
                    // connect() resets the counter, keep the number of tries made so far
                    int tries = countTries;
                    connect();
                    // Without restoring it, the count would drop back to 0 on each attempt and the
                    // limit would never be reached.
                    countTries = tries;
                    ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "try to reconnect");
                }
                break;
        }
        // Every message counts as handled, and any unknown code also counts as a reconnect attempt
        // through the default branch.
        return true;
    }
}
