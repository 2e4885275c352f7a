/*
 * Runs one background thread that owns a single WebSocket connection and handles all work on it
 * through a Handler. Connect, disconnect, send and receive requests are posted as messages and
 * handled in handleMessage. Incoming text is parsed by build into API objects, which reach the
 * WebSocketListener in a follow-up message. A socket that drops is retried on a timer. Opening the
 * socket also connects a location client, whose updates are stored and reported to the server. All
 * state lives in one static instance created by init, which must run before any other static
 * method.
 */
package me.quadaza.lib;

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

import me.quadaza.custom.utils.ApiLogWriter;
import me.quadaza.lib.base.__ApiObjectBase;
import me.quadaza.lib.classes.lFactory;
import me.quadaza.lib.database.replace.Replace_Tmp_Messages;
import me.quadaza.lib.database.table.Table_Tmp_Message;
import me.quadaza.lib.interfaces.WebSocketListener;

import org.json.JSONObject;

final class WebSocketLooper extends HandlerThread implements WebSocket.ConnectionHandler, Handler.Callback {

  private static final int RECEIVE_COMMAND_WHAT = 995;
  private static final int SEND_COMMAND_WHAT = 996;
  private static final int DISCONNECT_WHAT = 997;
  private static final int CONNECT_WHAT = 998;
  private static final int COUNT_TRIES_WHAT = 999;
  private static final int COMPLETE_COMMAND_WHAT = 994;

  /**
   * Allows up to five reconnect attempts, spaced 2000 ms apart; both the socket and the location
   * client use these limits.
   */
  private static final int COUNT_TRIES = 5;
  private static final int COUNT_TRIES_TIME = 2000;

  private static WebSocketLooper instance = null;

  private final WebSocketOptions options = new WebSocketOptions();
  private WebSocketConnection mConnection;
  private WebSocketListener wsListener;
  private Handler handler;
  /**
   * countTries counts socket reconnect attempts after a close nobody asked for. clientTries counts
   * location client retries since the last socket open.
   */
  private int countTries = 0;
  private int clientTries = 0;
  /**
   * reconnect is set when a connect is asked for while already connected, so onClose opens the
   * socket again after the forced disconnect. disconnectByUser tells a requested close from a
   * dropped one. pendingConnect keeps a second CONNECT_WHAT from being queued before the first one
   * finishes.
   */
  private boolean reconnect = false;
  private boolean disconnectByUser = false;
  private boolean pendingConnect = false;
  private GoogleApiClient client;

  public WebSocketLooper() {
    super("WebSocketLooper");
  }

  /**
   * Creates the thread and its Handler, with a socket connect timeout of 180000 ms (three
   * minutes). Every static entry point posts to this Handler, so it must exist before any of them
   * is called.
   */
  public static void init(WebSocketListener wsListener)
  {
    WebSocketLooper.instance = new WebSocketLooper();
    WebSocketLooper.instance.options.setSocketConnectTimeout(180000);
    WebSocketLooper.instance.start();
    // getLooper blocks until the started thread has prepared its looper, so the Handler is bound
    // to this thread.
    WebSocketLooper.instance.waitUntilReady();
    WebSocketLooper.instance.mConnection = new WebSocketConnection();
    WebSocketLooper.instance.wsListener = wsListener;
  }

  public static boolean isConnected()
  {
    return WebSocketLooper.instance.mConnection.isConnected();
  }

  /**
   * Does nothing while connected or while a connect is already pending. Otherwise it resets the
   * retry count and cancels queued retries, so a connect from a caller starts a fresh series of
   * five attempts.
   */
  public static void connect()
  {
    if(!isConnected() && !WebSocketLooper.instance.pendingConnect) {
      WebSocketLooper.instance.pendingConnect = true;
      WebSocketLooper.instance.handler.removeMessages(COUNT_TRIES_WHAT);
      WebSocketLooper.instance.countTries = 0;
      WebSocketLooper.instance.handler.sendEmptyMessage(CONNECT_WHAT);
    }
  }

  /**
   * Posted with a 100 ms delay; the request is then sent on the looper thread, which reopens the
   * connection first if needed.
   */
  public static void sendCommand(ApiWsRequest apiWebSocketRequest)
  {
    Message m = new Message();
    m.what = SEND_COMMAND_WHAT;
    m.obj = apiWebSocketRequest;
    WebSocketLooper.instance.handler.sendMessageDelayed(m, 100);
  }

  /**
   * Acts only while connected. Marking the close as requested keeps onClose from scheduling a
   * retry.
   */
  public static void disconnect()
  {
    if(isConnected()) {
      WebSocketLooper.instance.disconnectByUser = true;
      WebSocketLooper.instance.handler.sendEmptyMessage(DISCONNECT_WHAT);
    }

  }

  /**
   * Turns one JSON frame into an API object chosen by its type field and built from its data
   * object. Unknown types and errors with code 24 give null, which the caller drops. Two types
   * also update the unread counter as a side effect. Parsing failures are thrown to the caller.
   */
  __ApiObjectBase build(final String data) throws Exception
  {
    JSONObject json = new JSONObject(data);
    JSONObject data_json = json.getJSONObject("data");
    __ApiObjectBase o = null;

    switch(json.getString("type")) {
      case "error": {

        ApiObjectError err = new ApiObjectError(data_json);
        // errors with code 24 are not passed on to the listener
        o = (!err.getCode().equals("24")) ? err : null;

        break;
      }
      case "drn_users_list": {
        o = new WsServerDrnUserList(data_json);
        break;
      }
      case "drn_users_list_update": {
        o = new WsServerDrnUserListUpdate(data_json);
        break;
      }
      case "call_out": {
        o = new WsServerCallOut(data_json);
        break;
      }
      case "call_in": {
        o = new WsServerCallIn(data_json);
        break;
      }
      case "call_accepted": {
        o = new WsServerCallAccepted(data_json);
        break;
      }
      case "call_cancelled": {
        o = new WsServerCallCancelled(data_json);
        break;
      }
      case "event": {
        o = new WsServerServerEvent(data_json);
        break;
      }
      case "time_over": {
        o = new WsServerCallTimeOver(data_json);
        break;
      }
      case "contact_cancelled": {
        o = new WsServerContactCancelled(data_json);
        break;
      }
      case "contact_declined": {
        o = new WsServerContactDeclined(data_json);
        break;
      }
      case "contact_requested": {
        o = new WsServerContactRequested(data_json);
        break;
      }
      case "contact_approved": {
        o = new WsServerContactApproved(data_json);
        break;
      }
      case "typing_start": {
        o = new WsServerTypingStart(data_json);
        break;
      }
      case "typing_finish": {
        o = new WsServerTypingFinish(data_json);
        break;
      }
      case "mark_read": {
        o = new WsServerMessageRead(data_json);
        // A read mark for a message not sent by me lowers the unread count, never below zero: 3
        // becomes 2, and 0 stays 0.
        if(!((WsServerMessageRead) o).isFromMe()) {
          int u = ApiPref.UNREAD_MESSAGES.getInt();
          ApiPref.UNREAD_MESSAGES.set(u > 0 ? u - 1 : 0);
        }
        break;
      }
      case "message": {
        o = new ApiObjectMessage(data_json);
        // A message addressed to me is stored as an unread temporary message, and the unread count
        // rises by one.
        if(((ApiObjectMessage) o).isMessageToMe()) {
          lFactory.syncProcessing(
                  new Replace_Tmp_Messages(
                          ((ApiObjectMessage) o).getContact_id(),
                          ((ApiObjectMessage) o).getMessage_id(),
                          Table_Tmp_Message.TmpMessageStatus.Unread
                  )
          );
          ApiPref.UNREAD_MESSAGES.set(ApiPref.UNREAD_MESSAGES.getInt() + 1);
        }
        break;
      }
    }

    return o;
  }

  public synchronized void waitUntilReady() {
    this.handler = new Handler(this.getLooper(), this);
  }

  /**
   * Clears the pending and retry state, connects the location client and cancels queued retries.
   * readAll then sends read receipts for stored messages marked Viewed.
   */
  @Override
  public void onOpen() {
    pendingConnect = false;
    clientTries = 0;
    client.connect();
    wsListener.opened();
    handler.removeMessages(COUNT_TRIES_WHAT);
    disconnectByUser = false;
    ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "socket was opened");
    WrapperInformationAboutMe.readAll();
  }

  /**
   * A dropped socket schedules a retry after COUNT_TRIES_TIME. A requested close reconnects only
   * when CONNECT_WHAT forced it; reconnect is cleared first, so this happens once.
   */
  @Override
  public void onClose(int code, String reason) {
    pendingConnect = false;
    client.disconnect();
    wsListener.closed();
    ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "socket was closed by reason " + reason + " code error=" + code);
    if(!disconnectByUser) {
      handler.sendEmptyMessageDelayed(COUNT_TRIES_WHAT, COUNT_TRIES_TIME);
    } else {
      if(reconnect){
        reconnect = false;
        connect();
      }
    }
  }

  @Override
  public void onTextMessage(String payload) {
    Message m = new Message();
    m.what = RECEIVE_COMMAND_WHAT;
    m.obj = payload;
    handler.sendMessage(m);
  }

  @Override
  public void onRawTextMessage(byte[] payload) {

  }

  @Override
  public void onBinaryMessage(byte[] payload) {

  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what)
    {
      // Example: after a drop, firings 1 to 5 each call connect. The sixth firing finds countTries
      // at 6 and reports TimeOut instead of retrying. A successful open cancels any queued retry.
      case COUNT_TRIES_WHAT:
      {
        if(++countTries > COUNT_TRIES) {
          ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "max tries for reconnect");
          wsListener.error(WebSocketListener.WsErrorType.TimeOut);
        }
        else {
          // connect() resets the counter, keep the number of tries made so far
          int tries = countTries;
          connect();
          countTries = tries;
          ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "try to reconnect");
        }
        break;
      }
      case DISCONNECT_WHAT:
      {
         try {
           mConnection.disconnect();
           ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "disconnect requested");
         }
         catch (Exception e)
         {
           ApiLogWriter.exceptionToFile("WebSocketLooper:handleMessage", e);
         }
         break;
      }
      case CONNECT_WHAT:
      {
        // The location client is built on the first connect and reused afterwards; it is connected
        // only once the socket opens.
        if(instance.client == null)
          instance.client = new GoogleApiClient.Builder(CoreApiManager.getContext())
                  .addConnectionCallbacks(clientConnected)
                  .addOnConnectionFailedListener(clientFailed)
                  .addApi(LocationServices.API)
                  .build();

        // When already connected, the socket is closed first and then reopened from onClose
        // through the reconnect flag.
        if(mConnection.isConnected()) {
          reconnect =true;
          disconnect();
          ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "reconnect requested");
        }
        else {
          try {
            // Without a session there is nothing to connect with, so the listener sees a close and
            // no retry is scheduled.
            if (CoreApiManager.getSession() == null) {
              pendingConnect = false;
              wsListener.closed();
              ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN,"no connection because session is null");
            } else {
              // The session is passed as the s query parameter of the socket URL.
              final String path = CoreApiManager.getWsHost() + "/?s=" + CoreApiManager.getSession();
              mConnection.connect(path, instance, options);
              ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "try to connect to " + CoreApiManager.getWsHost());
            }
          } catch (WebSocketException e) {
            ApiLogWriter.exceptionToFile("WebSocketLooper:handleMessage", e);
            // Handled as a socket that could not connect (code 2): listener told, retry scheduled.
            onClose(2, e.getMessage());
          }
        }

        break;
      }
      case SEND_COMMAND_WHAT:
      {
        try {
          ApiWsRequest w = (ApiWsRequest) msg.obj;
          final String raw = w.getRaw();

          // Sending on a closed connection triggers a reconnect before the write. Any failure is
          // logged, and the request is dropped.
          if (!mConnection.isConnected())
            mConnection.reconnect();

          mConnection.sendTextMessage(raw);

          ApiLogWriter.writeToFile(ApiLogWriter.Prefix.WS_OUT, raw);
        }
        catch (Exception e)
        {
          ApiLogWriter.exceptionToFile("WebSocketLooper:handleMessage", e);
        }
        break;
      }
      case RECEIVE_COMMAND_WHAT:
      {
        final String data = (String)msg.obj;
        try {
          Message m = new Message();
          m.what = COMPLETE_COMMAND_WHAT;
          // Delivery to the listener is posted as its own message, so it runs after messages
          // already queued; null results are not delivered. The raw frame is logged only when
          // parsing succeeds.
          m.obj = build(data);

          if(m.obj != null)
            handler.sendMessage(m);

          ApiLogWriter.writeToFile(ApiLogWriter.Prefix.WS_IN, data);
        }
        catch (Exception e)
        {
          ApiLogWriter.exceptionToFile("WebSocketLooper:handleMessage", e);
        }

        break;
      }
      case COMPLETE_COMMAND_WHAT:
      {
        wsListener.income((__ApiObjectBase) msg.obj);
        break;
      }
    }

    return true;
  }

  private GoogleApiClient.OnConnectionFailedListener clientFailed = new GoogleApiClient.OnConnectionFailedListener() {
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
      ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "Google Api Client failed: " + connectionResult.getErrorMessage());
      // Retries the location client connection after COUNT_TRIES_TIME, at most COUNT_TRIES times
      // after each socket open, and only while the socket is open.
      if(++instance.clientTries <= COUNT_TRIES) {
        instance.handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if(isConnected())
              instance.client.connect();
          }
        }, COUNT_TRIES_TIME);
      }
    }
  };

  /**
   * Each update stores latitude and longitude as strings and sends them to the server through a
   * change-location request.
   */
  private LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      if(location != null) {
        ApiPref.LAST_LAT.set("" + location.getLatitude());
        ApiPref.LAST_LON.set("" + location.getLongitude());
        new ApiRestChangeLocation().build();
      }
    }
  };

  private GoogleApiClient.ConnectionCallbacks clientConnected = new GoogleApiClient.ConnectionCallbacks() {
    @Override
    public void onConnected(Bundle bundle) {
      // Asks for updates every 600000 ms (10 minutes), but no faster than every 300000 ms (5
      // minutes), at balanced power accuracy.
      LocationRequest mLocationRequest = new LocationRequest();

      mLocationRequest.setInterval(600000L);
      mLocationRequest.setFastestInterval(300000L);
      mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
      LocationServices.FusedLocationApi.requestLocationUpdates(client, mLocationRequest, locationListener);
    }

    @Override
    public void onConnectionSuspended(int i) {
      ApiLogWriter.writeToFile(ApiLogWriter.Prefix.MAIN, "Google Api Client suspended: "+i);
    }
  };
}
