/*
 * Shows a text chat with one Easemob user, optionally under a card for a product or order. init
 * checks the peer id, sets the title, fills the card and any prefilled text, then binds the
 * conversation's messages to MessageAdapter. init reads views captured in findView, so findView
 * has to run first. A send adds the message to the conversation and redraws at once, then redraws
 * again from the send callback on the UI thread. The activity registers with ExitAppUtils in
 * setContentView and unregisters in onDestroy.
 */
package com.MIRIVO.sphhd.hx.activity;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.BaseTouchBackActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.ProductDetailBean;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 环信聊天页面：与userId的会话，可带商品或订单卡片
 */
public class ChatActivity extends BaseTouchBackActivity implements View.OnClickListener {

	private TextView titleTv;
	private View productLayout;
	private ImageView productImg;
	private TextView productTitleTv, productPriceTv, productDegreeTv;
	private ListView listView;
	private EditText inputEt;
	private Button sendBtn;

	/**
	 * Holds the peer id from "userId". It is used both to look up the conversation and as the
	 * receipt of each sent message.
	 */
	private String toChatUsername;
	private EMConversation conversation;
	private MessageAdapter adapter;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_chat);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void findView() {
		((ImageButton) findViewById(R.id.top_bar_backBtn)).setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		productLayout = findViewById(R.id.chat_product_layout);
		productImg = (ImageView) findViewById(R.id.chat_product_img);
		productTitleTv = (TextView) findViewById(R.id.chat_product_title);
		productPriceTv = (TextView) findViewById(R.id.chat_product_price);
		productDegreeTv = (TextView) findViewById(R.id.chat_product_degree);
		listView = (ListView) findViewById(R.id.chat_list);
		inputEt = (EditText) findViewById(R.id.chat_input);
		sendBtn = (Button) findViewById(R.id.chat_send);
	}

	@Override
	protected void init() {
		// When the id is missing or equals the user's own Easemob id, init finishes and returns.
		// In that case conversation, adapter and the send listener are never set.
		toChatUsername = getIntent().getStringExtra("userId");
		// 不能和自己聊天
		if (toChatUsername == null || toChatUsername.equals(PreferenceUtils.getEasemobID(this))) {
			SToast.showToast("您不能和自己聊天哦~", this);
			finish();
			return;
		}
		// The title is chosen in order: a non-empty nickName first, then a fixed title for one
		// fixed id, else the raw id. Example: nickName "" and id "abc" gives "abc".
		String nickName = getIntent().getStringExtra("nickName");
		if (nickName != null && !nickName.equals("")) {
			titleTv.setText(nickName);
		} else if ("400-000-0000".equals(toChatUsername)) {
			titleTv.setText("超级客服");
		} else {
			titleTv.setText(toChatUsername);
		}

		ProductDetailBean bean = (ProductDetailBean) getIntent().getSerializableExtra(
				"productDetailBean");
		if (bean != null) {
			showProduct(bean);
		}
		// 鉴定师页面带过来的咨询内容
		String appraiserMsg = getIntent().getStringExtra("key_is_appraissers_msg");
		// The text is prefilled only when the flag is true and the message is non-null. The user
		// still has to press send.
		if (getIntent().getBooleanExtra("key_is_appraissers", false) && appraiserMsg != null) {
			inputEt.setText(appraiserMsg);
		}

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter(conversation.getAllMessages());
		listView.setAdapter(adapter);
		sendBtn.setOnClickListener(this);
	}

	/**
	 * 商品卡片：类型1闲置、2养护商品；3养护订单、4闲置订单
	 */
	private void showProduct(ProductDetailBean bean) {
		productLayout.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(bean.getThumbnail(), productImg);
		if ("3".equals(bean.getType()) || "4".equals(bean.getType())) {
			productTitleTv.setText(bean.getServiceName());
			productPriceTv.setText("¥" + bean.getPayPrice());
			productDegreeTv.setText("订单号：" + bean.getOrderNumber());
		} else {
			productTitleTv.setText(bean.getTitle());
			// The sold-out text is shown bare, while any other price gets a yen sign. Example:
			// "1200" shows "¥1200", and "已售罄" shows unchanged.
			productPriceTv.setText("已售罄".equals(bean.getPrice()) ? bean.getPrice() : "¥" + bean.getPrice());
			productDegreeTv.setText(bean.getOldDegree());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.chat_send:
			// Input is trimmed first, so whitespace-only text sends nothing and stays in the box.
			String content = inputEt.getText().toString().trim();
			if (content.length() > 0) {
				sendText(content);
			}
			break;
		default:
			break;
		}
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// The message is added to the conversation and the list redrawn before the network call,
		// so it appears at once. Its final status shows after the callback's redraw.
		conversation.addMessage(message);
		adapter.notifyDataSetChanged();
		inputEt.setText("");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The send callbacks are marshalled with runOnUiThread, because the adapter may
				// only be touched on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SToast.showToast("发送失败", ChatActivity.this);
						// Redrawing lets getView append the failure suffix from the message's
						// status.
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the addActivity call in setContentView, so the activity leaves the exit
		// list once destroyed.
		ExitAppUtils.getInstance().delActivity(this);
	}

	/**
	 * Renders each message of the conversation as one TextView, placed right when sent and left
	 * when received.
	 */
	class MessageAdapter extends BaseAdapter {
		private List<EMMessage> messages;

		MessageAdapter(List<EMMessage> messages) {
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_chat_msg, parent, false);
			}
			// The cast requires item_chat_msg's root view to be a TextView.
			TextView msgTv = (TextView) convertView;
			EMMessage message = getItem(position);
			// Any body that is not text, such as an image or voice message, is shown as a fixed
			// placeholder.
			String text = message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "[非文本消息]";
			msgTv.setText(text
					+ (message.status == EMMessage.Status.FAIL ? "（发送失败）" : ""));
			msgTv.setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.RIGHT
					: Gravity.LEFT);
			return convertView;
		}
	}
}
