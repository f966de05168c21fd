/*
 * Shows the detail page for one profile whose id and name arrive as "cp_id" and "cp_name" intent
 * extras. onCreate binds the views and sets up a 60dp ImageLoader. It then posts a JSON request
 * through BookClubApi.requestCpDetail and passes in the activity's handler. showCpInfo renders a
 * fetched entity, and showNetworkError replaces the text with an error view. Both use views that
 * are assigned only in onCreate, so neither may run before it.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio.StringUtils2;
import app.bookclub.BookClubApi;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

public class CpDetailActivity extends BaseActivity {
	public ImageView peopleImage, pariseImage;//人物头像，点赞图标
	public TextView cpName,pariseNum;//人物昵称，点赞数
	public TextView introduceText,introduceExceptionText;//人物描述
	private ImageLoader imageLoader;
	/**
	 * Created at field initialization with a reference to this activity, and passed to the detail
	 * request in onCreate.
	 */
	private Handler handler =new ActivityMessageHandler(this, 9);
	private DefaultView defaultView;//页面展示默认状态
	
	
	public void showCpInfo(CPEntity cpEntity){
		// Only the exact value "1" shows the followed icon, and any other value shows the add
		// icon. A null followFlag would throw here.
		if(cpEntity.followFlag.equals("1"))
			pariseImage.setImageResource(R.drawable.focus_btn_pressed);
		else
			pariseImage.setImageResource(R.drawable.add_attention);
		// An empty image id falls back to the bundled default drawable. Otherwise
		// DisplayUtils.getImageUrl turns the id into a full URL for the loader.
		if(!StringUtils2.isEmpty(cpEntity.ownerImage))
			imageLoader.displayImage(DisplayUtils.getImageUrl(cpEntity.ownerImage), peopleImage,null);
		else
			peopleImage.setImageResource(R.drawable.default_pressicon);
		cpName.setText(cpEntity.ownerName);
		// Calling equals on the literal is null-safe. Only an exact empty string shows the
		// exception text, and a null describe falls through to the else branch.
		if(("").equals(cpEntity.describe)){
			introduceExceptionText.setVisibility(View.VISIBLE);
		}else{
			// The two full-width spaces indent the description like a paragraph.
			CommonUtils.appendAndShow(new StringBuilder("　　"),cpEntity.describe,introduceText);
		}
		pariseNum.setText(cpEntity.followNumber);
	}
	
	public void showNetworkError(){
		// Both description texts are blanked so that stale content does not sit beside the error
		// view.
		introduceText.setText("");
		introduceExceptionText.setText("");
		if (defaultView != null) {
			defaultView.setMessage(getString(R.string.net_exception), getString(R.string.refresh));
			defaultView.setImage(R.drawable.icon_network_error);
			defaultView.setVisibility(View.VISIBLE);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cp_detail);
		String cpId=getIntent().getStringExtra("cp_id");
		String cpName_=getIntent().getStringExtra("cp_name");
		
		// Images are decoded to 60dp squares, with the default portrait shown until loading
		// finishes.
		imageLoader = new ImageLoader(this, 0, 0);
		imageLoader.setDefaultImage(R.drawable.default_pressicon);// 默认图片
		imageLoader.setImageSize(DisplayUtils.dip2px(this, 60),
					DisplayUtils.dip2px(this, 60));
		
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setup(View.VISIBLE, View.GONE, View.GONE, cpName_);
		titleBarView.getBackButton().setOnClickListener(new MultiActionClickListener(this, 10));
		
		peopleImage=(ImageView)findViewById(R.id.cp_detail_people_img);
		pariseImage=(ImageView)findViewById(R.id.cp_detail_parise_img);
		cpName=(TextView)findViewById(R.id.cp_name);
		pariseNum=(TextView)findViewById(R.id.cp_detail_parise_num);
		introduceText=(TextView)findViewById(R.id.cp_detail_introduce_txt);
		introduceExceptionText=(TextView)findViewById(R.id.cp_introduce_exception_txt);
		defaultView = (DefaultView) findViewById(R.id.recent_defualt_view);
		
		JSONObject param = new JSONObject();
		try {
			// 构建封装请求参数
			param.put("user_id", AppPrefs.getInstance().getUserId());
			// Concatenating with "" turns a missing extra into the literal string "null" instead
			// of a JSON null.
			param.put("shop_id", "" + cpId); 
			param.put("p_version", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		BookClubApi.requestCpDetail(param,handler);
		// Registers the activity in the application's activity list.
		MPREpubReader.getInstance().addActivity(this);
	}
}
