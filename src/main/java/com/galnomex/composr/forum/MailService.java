package com.galnomex.composr.forum;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class MailService extends Service {
	private Session session;
	private int checkInterval = 20000000;
	private SQLiteDatabase database;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createTable();
		startTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanup();
	}

	private void cleanup()
	{

	}

	private boolean isNotified(int msgID){
		database = openOrCreateDatabase("composrforum", Context.MODE_PRIVATE, null);
		String query = "select _id from notifications where message = " + String.valueOf(msgID) + ";";
		Cursor result = database.rawQuery(query,null);
		if(result==null || result.getCount()==0){
			database.close();
			return false;
		}
		else{
			database.close();
			return true;
		}
	}
	private void createTable(){
		database = openOrCreateDatabase("composrforum", Context.MODE_PRIVATE, null);
		database.setVersion(4);
		database.execSQL("create table if not exists notifications(_id integer primary key,message integer);");
		database.close();
	}
	private void saveNotification(int msgID){
		database = openOrCreateDatabase("composrforum", Context.MODE_PRIVATE, null);
		String query = "insert into notifications(message) values(" + String.valueOf(msgID) + ");";
		database.execSQL(query);
		database.close();
	}

	private void showNotification(InboxItem item){

		int msgid = Integer.parseInt(item.id);

		if(isNotified(msgid)){
			return;
		}

		String colorText = this.session.getServer().color;
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (Build.VERSION.SDK_INT >= 26) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel("forum_messages", "Forum messages", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this, "forum_messages")
						.setSmallIcon(DiscussionForumManager.getInstance().getMode())
						.setContentTitle("New Message From " + item.sender)
						.setContentText(item.subject)
						.setSound(alarmSound)
						.setLights(Color.parseColor(colorText),500,500)
						.setVibrate(new long[]{500 , 500, 500, 500, 500, 500, 500, 500, 500 })
						.setAutoCancel(true);

		Intent resultIntent = new Intent(this, ConversationFragment.class);
		Bundle args = new Bundle();
		args.putString("id",item.id);
		args.putString("boxid","0");
		args.putString("name",item.subject);
		args.putString("moderator",item.senderId);
		args.putString("background", colorText);

		resultIntent.putExtras(args);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(ConversationFragment.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);

		String sid = item.id;
		sid = sid.length() > 5 ? sid.substring(sid.length() - 5) : sid;

		int id = Integer.parseInt(sid);

		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						id,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
				);

		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(Integer.parseInt(item.id), mBuilder.build());

		saveNotification(Integer.parseInt(item.id));
	}


	private void checkMail() {
		session = DiscussionForumManager.getInstance().getSession();

		Log.d(getString(R.string.a), "MailService Tick - Checking " + session.getServer().name);

		session.connect(new Session.SessionListener() {
			@Override
			public void onError(String err) {

			}

			@Override
			public void onSuccess() {
				mailChecker mailCheckTask = new mailChecker();
				mailCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,session.getServer());
			}
		});
	}

	private void startTimer(){
		new MyCount(checkInterval, 1000).start();

		Log.d(getString(R.string.a),"Starting MailService");
	}

	private class mailChecker extends AsyncTask<Server, Void, Object[]> {
		@Override
		protected Object[] doInBackground(Server... arg0) {

			Object[] boxlist = new Object[50];
			try {
				Vector boxRequest = new Vector();
				HashMap response = (HashMap) session.execute("get_box_info", boxRequest);

				Object[] boxes = (Object[])response.get("list");


				String inboxId = "0";

				for(Object box: boxes){
					HashMap boxdata = (HashMap) box;
					String boxType = (String) boxdata.get("box_type");

                    if(boxType.contentEquals("INBOX"))
					{
						inboxId = (String) boxdata.get("box_id");
					}
				}

				Vector req = new Vector();
				req.addElement(inboxId);
				boxlist[0] = session.execute("get_box", req);

			} catch (Exception e) {
				e.printStackTrace();
				boxlist = null;
			}

			return boxlist;
		}
		@Override
		protected void onPostExecute(Object[] result) {

			if(result == null)
			{
				return;
			}

			try {
				ArrayList<InboxItem> inboxes = new ArrayList<InboxItem>();
				for (Object aResult : result) {
					if (aResult != null) {
						HashMap boxdata = (HashMap) aResult;
						if (boxdata.containsKey("list")) {
							Object[] messages = (Object[]) boxdata.get("list");

							for (Object message : messages) {
								HashMap msgData = (HashMap) message;
								Date date = (Date) msgData.get("sent_date");
								InboxItem item = new InboxItem();
								if (msgData.containsKey("msg_state")) {
									if ((Integer) msgData.get("msg_state") == 1) {
										item.unread = true;
									}
								}
								item.date = date.toString();
								item.subject = new String((byte[]) msgData.get("msg_subject"));
								item.id = (String) msgData.get("msg_id");
								item.sender = new String((byte[]) msgData.get("msg_from"));
								item.senderId = (String) msgData.get("msg_from_id");
								inboxes.add(item);

								if(item.unread){
									showNotification(item);
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				try {
					e.printStackTrace();
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		}
    }

	public class MyCount extends CountDownTimer {


		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Log.d(getString(R.string.a),"MailService Tick - Checking Mail");
			checkMail();

			//start the timer over again.
			new MyCount(checkInterval,1000).start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
