/*
 * Speaks text through a cloud speech synthesizer held by one shared instance. The constructor
 * creates the synthesizer with a listener that marks it ready when init returns code 0. speakText
 * speaks at once when ready and otherwise retries every two seconds until it is. synthesize does
 * nothing when the stored "voice_isopen" flag is false, and an unset flag counts as on.
 */
package cn.beldaren.epay.handle;

import android.content.Context;
import android.os.Handler;

import cn.beldaren.epay.utils.Sp;
import cn.beldaren.epay.utils.LogUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;

public class SpeechHelper {
	
	//语音初始化监听
	private InitListener initListener = new InitListener() {
	    @Override
	    public void onInit(int code) {
	        if (code == 0 && null != synthesizer)
	        	speechReady =true;
	    }
	};
	
	private static  SpeechHelper instance;
	
	public static SpeechHelper getInstance(Context context)
	{
		
		if(null == instance)
			instance = new SpeechHelper(context);
		
		return instance;
		
	}
	

	
	private SpeechHelper(Context context)
	{
		appContext = context.getApplicationContext();
		// Field initializers run before this body, so initListener already exists when it is
		// passed here.
		synthesizer = SpeechSynthesizer.createSynthesizer(appContext, initListener);
	}
	
	//语音是否加载完成
	private boolean speechReady = false;	
	
	private SpeechSynthesizer synthesizer;
	
	private Context appContext;
	

	private  void synthesize(String text){
		
		LogUtils.info("发音："+text);
		
		Sp sp = Sp.newInstance(appContext);
		
		boolean isOpen  = sp.get("voice_isopen", true);
		
		if(!isOpen)
			return;
		
		// 清空参数
		synthesizer.setParameter("params", null);
		// 根据合成引擎设置相应参数
		synthesizer.setParameter("engine_type", "cloud");
        // 设置在线合成发音人
        synthesizer.setParameter("voice_name","xiaoqi");
        //设置合成语速
        synthesizer.setParameter("speed", "50");
        //设置合成音调
        synthesizer.setParameter("pitch", "50");
        //设置合成音量
        synthesizer.setParameter("volume", "100");
		synthesizer.setParameter("stream_type", "3");
		synthesizer.setParameter("request_audio_focus", "true");
		int code = synthesizer.startSpeaking(text, null);
		// A non-zero code is only logged, and the caller gets no signal.
		if (code != 0) {
			LogUtils.error("合成失败！");
        }
        
	}
	

	public void speakText(final String text)
	{
		if(speechReady)
		{
			LogUtils.info("语音初始化");
			synthesize(text);
		}
		else {

			LogUtils.info("语音未初始化");

			// The Handler binds to the calling thread's Looper, so speakText must be called from a
			// thread that has one. There is no limit on how many times it waits.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					speakText(text);
					
				}
			}, 2000);
		}

	}

}
