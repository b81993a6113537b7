/*
 * Drives the startup screens of a hot-update flow on one Activity: a splash logo, a first screen
 * with a spinning loading icon, an update prompt, a download progress panel, and blocking error
 * dialogs. One lazily created instance holds view references that init looks up by resource name.
 * init must therefore run on the Activity, once its layout holds those views, before any other
 * method touches them. Button taps and the splash timer report back by sending empty messages to
 * the Handler given to init. The splash timer also writes the startup stage into HotUpdateMgr,
 * which startLoadingAnimation checks, and the error dialogs read HotUpdateMgr's update state to
 * pick their text and retry.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UpdateUi
{
    /**
     * These view fields stay null until init fills them; every show and hide method dereferences
     * them without checks.
     */
    public RelativeLayout firstActivityLayout;
    public ImageView logoImage;
    public ImageView loadingRotate;
    public ImageView loadingBg;
    public RelativeLayout updateTipLayout;
    public Button updateButton;
    public RelativeLayout updateLoadingLayout;
    public ProgressBar progressBar;
    public TextView progressLabel;
    public TextView descLabel;
    public ImageView arrowImage;
    
    /**
     * Must be an Activity, because init casts it to find views and the dialogs are built on it.
     */
    Context context;
    Handler handler;
    Activity activity;

    /**
     * Created on the first getInstance call and kept for the life of the process; calling init
     * again rebinds the same instance to a new Activity's views.
     */
    private static UpdateUi sInstance;
    
	public static UpdateUi getInstance()
	{
		if (sInstance == null)
			sInstance = new UpdateUi();
		return sInstance;
	}
    
    /**
     * Takes a percentage and moves the bar, the label and the arrow together; values that round to
     * more than 100 are ignored, and there is no lower bound.
     */
    public void updateProgress(float value)
    {
	// 先保留两位小数
	// Example: 45.678 * 100 = 4567.8, which rounds to 4568; dividing by 100 gives 45.68.
	float iCurValue = Math.round(value * 100);
	iCurValue = iCurValue / 100;

	if (iCurValue > 100)
	    return;
	
	// The cast truncates, so 45.68 sets the bar to 45 while the label still shows the decimals.
	progressBar.setProgress((int) iCurValue);
	// Two decimals are always shown, for example "45.68%", while showLoading writes a plain "0%".
	progressLabel.setText(String.format("%.2f",iCurValue) + "%");
	
	RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();
	// The arrow follows the filled part of the bar, offset by the same 26 used in init: with a
	// width of 600 and 45.68, 274.08 + 26 = 300.08 rounds up to 301; before layout getWidth is 0,
	// so the arrow stays at 26.
	layout.leftMargin = (int)Math.ceil(iCurValue*progressBar.getWidth()/100.f + 26.f);
	arrowImage.setLayoutParams(layout);
    }

    /**
     * Set once in init from getLeft, which reads 0 if the view has not been laid out yet.
     */
    private int arrowInitialLeft;

    public void init(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
        // Throws ClassCastException if the context is not an Activity.
        this.activity = (Activity) context;

        // Ids are resolved by name at run time rather than through R, so a renamed layout id only
        // shows up as a null view when the app runs.
        logoImage = activity.findViewById(this.context.getResources().getIdentifier(
                "wzcqlogo", "id", this.context.getPackageName()));

        firstActivityLayout = activity.findViewById(this.context.getResources()
                .getIdentifier("FirstActivityWnd", "id", this.context.getPackageName()));

        updateLoadingLayout = activity.findViewById(this.context.getResources()
                .getIdentifier("updateloadingWnd", "id", this.context.getPackageName()));

        progressBar = activity.findViewById(this.context.getResources()
                .getIdentifier("downProgressBar", "id", this.context.getPackageName()));
        progressLabel = activity.findViewById(this.context.getResources().getIdentifier(
                "downProgressLabel", "id", this.context.getPackageName()));

        descLabel = activity.findViewById(this.context.getResources().getIdentifier(
                "downDescLabel", "id", this.context.getPackageName()));

        arrowImage = activity.findViewById(this.context.getResources().getIdentifier(
                "arrowImgId", "id", this.context.getPackageName()));
        
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();
        // Starts the arrow at the 26-pixel offset that updateProgress adds, so 0% lines up with
        // the initial position.
        layout.leftMargin = 26;
        arrowImage.setLayoutParams(layout);

        arrowInitialLeft = arrowImage.getLeft();

        loadingRotate = activity.findViewById(this.context.getResources().getIdentifier(
                "loading_rotate", "id", this.context.getPackageName()));
        loadingBg = activity.findViewById(this.context.getResources().getIdentifier(
                "loading_bg", "id", this.context.getPackageName()));

        updateTipLayout = activity.findViewById(this.context.getResources()
                .getIdentifier("updateTipWnd", "id", this.context.getPackageName()));

        updateButton = activity.findViewById(this.context.getResources().getIdentifier(
                "btnupdate", "id", this.context.getPackageName()));
        // The button only sends a message; the download itself is driven by whoever owns the
        // handler.
        updateButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Asks the handler that was passed to init to download the dll.
                UpdateUi.this.handler.sendEmptyMessage(ConfigInfo.Msg.BEGIN_Download_DLL);
            }
        });

        // Hides every panel and the spinner at startup; the logo is left as it is.
        hideUpdateViews();
    }

    public void hideUpdateViews()
    {
        firstActivityLayout.setVisibility(RelativeLayout.INVISIBLE);
        updateTipLayout.setVisibility(RelativeLayout.INVISIBLE);
        updateLoadingLayout.setVisibility(RelativeLayout.INVISIBLE);
        loadingRotate.setVisibility(RelativeLayout.INVISIBLE);
        loadingBg.setVisibility(RelativeLayout.INVISIBLE);
    }
    /**
     * Shrinks the logo to zero scale instead of changing its visibility; showLogo does not reset
     * the scale.
     */
    public void hideLogo()
    {
        logoImage.setScaleX(0);
        logoImage.setScaleY(0);
        
        firstActivityLayout.setVisibility(RelativeLayout.INVISIBLE);
        updateTipLayout.setVisibility(RelativeLayout.INVISIBLE);
        updateLoadingLayout.setVisibility(RelativeLayout.INVISIBLE);
        loadingRotate.setVisibility(RelativeLayout.INVISIBLE);
        loadingBg.setVisibility(RelativeLayout.INVISIBLE);
    }

    /**
     * Fades the logo in over 3000 ms, then 4000 ms after the start marks the splash as finished
     * and notifies the handler, leaving about one second fully shown.
     */
    void showLogo()
    {
        logoImage.setVisibility(RelativeLayout.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(3000);

        logoImage.startAnimation(animationSet);

        // This local Handler binds to the calling thread's Looper, so showLogo must run on a
        // thread that has one; the run body uses the field handler from init, not this one.
        Handler handler = new Handler();  
        handler.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
                // The stage is set before SPLASH_FINISH is sent. startLoadingAnimation only runs
                // once the stage is splashFinish.
                HotUpdateMgr.getInstance().mActivityState = ConfigInfo.StartupStage.splashFinish;
                UpdateUi.this.handler.sendEmptyMessage(ConfigInfo.Msg.SPLASH_FINISH);
            }  
        }, 4000);
    }

    // 隐藏logo动画完成，显示第一个界面
    public void showFirstActivity()
    {
        // Swaps the logo for the first screen; the spinner started next only runs if the splash
        // timer has already set the splashFinish stage.
        logoImage.setVisibility(RelativeLayout.INVISIBLE);
        firstActivityLayout.setVisibility(RelativeLayout.VISIBLE);

        startLoadingAnimation();
    }

    // 更新提醒界面
    public void showUpdateTip()
    {
        if (loadingRotate == null)
        {
            Log.e("Android", "界面未加载");
        }
        // Spinner and background are hidden before the prompt appears, so the two are never shown
        // together.
        loadingRotate.setVisibility(RelativeLayout.INVISIBLE);
        loadingBg.setVisibility(RelativeLayout.INVISIBLE);
        
        updateTipLayout.setVisibility(RelativeLayout.VISIBLE);
        
        // Pivots at half the view's own size, so the prompt grows from its center while it fades
        // in over 300 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(300);
        
        updateTipLayout.startAnimation(animationSet);
    }

    /**
     * 方法说明 : 开始转动
     */

    public void startLoadingAnimation()
    {
        // Returns before any view changes when the stage is not splashFinish, so the spinner stays
        // hidden.
        if (HotUpdateMgr.getInstance().mActivityState != ConfigInfo.StartupStage.splashFinish)
        {
            return;
        }

        loadingRotate.setVisibility(RelativeLayout.VISIBLE);
        loadingBg.setVisibility(RelativeLayout.VISIBLE);

        // Rotates about the view's center; one full turn per second, restarted forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        rotateAnimation.setDuration(1000);
        // The linear interpolator keeps one turn per 1000 ms at a steady speed, with no easing at
        // each restart.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Keeps the last frame after the animation ends; stopLoadingAnimation clears it
        // explicitly.
        rotateAnimation.setFillAfter(true);
        loadingRotate.startAnimation(rotateAnimation);
    }

    public void stopLoadingAnimation()
    {
        // The rotation is infinite, so clearing it is the only way it stops; hiding alone would
        // not end it.
        loadingRotate.clearAnimation();
        loadingRotate.setVisibility(RelativeLayout.INVISIBLE);
        loadingBg.setVisibility(RelativeLayout.INVISIBLE);
    }

    
    public void showLoading()
    {
      loadingRotate.setVisibility(RelativeLayout.INVISIBLE);
      loadingBg.setVisibility(RelativeLayout.INVISIBLE);

      updateTipLayout.setVisibility(RelativeLayout.INVISIBLE);
      updateLoadingLayout.setVisibility(RelativeLayout.VISIBLE);
      
      progressBar.setProgress(0);
      progressLabel.setText("0%");
      descLabel.setText(context.getString(context.getResources().getIdentifier(
              "soft_updating", "string", context.getPackageName())));
    }


    /**
     * Hides the spinner and shows a dialog that cannot be cancelled, whose only button exits the
     * process.
     */
    public void showIoErrorDialog()
    {
        loadingRotate.setVisibility(RelativeLayout.INVISIBLE);
        loadingBg.setVisibility(RelativeLayout.INVISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        // Also stores the message in the shared ConfigInfo.ErrorMsg before showing it.
        ConfigInfo.ErrorMsg = context.getString(context.getResources().getIdentifier("error_iodata", "string",
                context.getPackageName()));
        
        builder.setMessage(ConfigInfo.ErrorMsg);
        builder.setPositiveButton(context.getString(context.getResources().getIdentifier(
                "soft_update_cancel", "string", context.getPackageName())),
                new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
        Dialog mDialog = builder.create();
        // Without this, the back key or an outside tap could close the dialog and leave the app
        // with no way forward.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Chooses the message from HotUpdateMgr's update state; any exception while building or
     * showing the dialog is caught and ignored, and then no dialog appears.
     */
    public void showUpdateErrorDialog()
    {
        try
        {
            loadingRotate.setVisibility(RelativeLayout.INVISIBLE);
            loadingBg.setVisibility(RelativeLayout.INVISIBLE);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // ErrorMsg is set to the error_iodata text whatever the state, while the dialog shows
            // one of the state-specific messages below.
            ConfigInfo.ErrorMsg = context.getString(context.getResources().getIdentifier(
                    "error_iodata", "string", context.getPackageName()));
            if (HotUpdateMgr.getInstance().mUpdateState == ConfigInfo.UpdateState.LoadVersionFailed)
            {
                builder.setMessage(context.getString(context.getResources().getIdentifier(
                        "versionInfo_network", "string", context.getPackageName())));
            }
            else if (HotUpdateMgr.getInstance().mUpdateState == ConfigInfo.UpdateState.LoadDLLFailed)
            {
                builder.setMessage(context.getString(context.getResources().getIdentifier(
                        "dllInfo_network", "string", context.getPackageName())));
            }
            else if (HotUpdateMgr.getInstance().mUpdateState == ConfigInfo.UpdateState.MoveResFailed
                    || HotUpdateMgr.getInstance().mUpdateState == ConfigInfo.UpdateState.DownResFailed)
            {
                builder.setMessage(context.getString(context.getResources().getIdentifier(
                        "specialInfo_network", "string", context.getPackageName())));
            }
            else
            {
                builder.setMessage(context.getString(context.getResources().getIdentifier(
                        "version_network", "string", context.getPackageName())));
            }
            builder.setPositiveButton(context.getString(context.getResources().getIdentifier(
                    "confirm", "string", context.getPackageName())),
                    new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // The retry branches below read mUpdateState after this call, so they
                            // act on whatever state ResetFaile leaves behind.
                            HotUpdateMgr.getInstance().ResetFaile();

                            // Retry the step that failed
                            if (HotUpdateMgr.getInstance().mUpdateState == ConfigInfo.UpdateState.LoadVersionFailed)
                            {
                                // Each retry runs only if its manager exists; otherwise the dialog
                                // just closes.
                                if (HotUpdateMgr.getInstance().mVersionManager != null)
                                    HotUpdateMgr.getInstance().mVersionManager.startUpdate();
                            }
                            else if (HotUpdateMgr.getInstance().mUpdateState == ConfigInfo.UpdateState.LoadDLLFailed)
                            {
                                if (HotUpdateMgr.getInstance().mDllUpdateManager != null)
                                    HotUpdateMgr.getInstance().mDllUpdateManager.restartDownload();
                            }
                            else if (HotUpdateMgr.getInstance().mUpdateState == ConfigInfo.UpdateState.MoveResFailed)
                            {
                                if (HotUpdateMgr.getInstance().mUpdateResManager != null)
                                    HotUpdateMgr.getInstance().mUpdateResManager.startLocalCopy();
                            }
                            else if (HotUpdateMgr.getInstance().mUpdateState == ConfigInfo.UpdateState.DownResFailed)
                            {
                                if (HotUpdateMgr.getInstance().mUpdateResManager != null)
                                    HotUpdateMgr.getInstance().mUpdateResManager.startDownload();
                            }
                            else
                            {
                                // Any state other than the four failures exits the process.
                                System.exit(0);
                            }
                        }
                    });
            Dialog mDialog = builder.create();
            mDialog.setCancelable(false);
            mDialog.show();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Shows a message that cannot be cancelled and whose only button exits the process; exceptions
     * while building it are caught and ignored.
     */
    public void showConfigErrorDialog()
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(context.getResources().getIdentifier(
                    "config_file_no_exit", "string", context.getPackageName())));
            builder.setPositiveButton(context.getString(context.getResources().getIdentifier(
                    "confirm", "string", context.getPackageName())),
                    new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });
            Dialog mDialog = builder.create();
            mDialog.setCancelable(false);
            mDialog.show();
        }
        catch (Exception e)
        {
        }
    }
	
}
