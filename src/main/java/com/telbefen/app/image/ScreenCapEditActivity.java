/*
 * Lets the user draw freehand strokes or rectangles over a saved screenshot, then save it as a new
 * PNG for a question post or share it. onCreate decodes the screenshot as the view background. On
 * the view's first layout, a copy scaled to the view's size becomes drawBit, the bitmap all
 * drawing targets. Touch handling draws into drawBit through the canvas and paint that resetPaint
 * rebuilds from the mode flags, colour index and width toggle. Because a Canvas is bound to one
 * bitmap, resetPaint must run after each replacement of drawBit. savePic writes drawBit out and
 * updates picPath, which the delayed save and share actions then read.
 */
package com.telbefen.app.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.fm1031.app.MyActivity;
import com.fm1031.app.faq.PubQuestion;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.UserUtil;
import com.miroren.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * 截屏编辑
 */
public class ScreenCapEditActivity extends MyActivity implements View.OnClickListener {
    public static final String TAG = "NewAnswerDetail";
    private Paint paint;
    private ImageView editImgIv;
    private Canvas canvas;
    private Bitmap originalBit;
    private Bitmap drawBit;
    /**
     * These hold the measured view size, set once in the layout listener; the clear action reuses
     * them to rescale the original.
     */
    private int width,height;

    /**
     * downx/downy track the latest touch point, while rectx/recty keep the rectangle's fixed
     * corner from ACTION_DOWN.
     */
    float downx = 0,downy = 0;
    float rectx = 0,recty = 0;
    /**
     * onClick keeps at most one mode on. With both off, resetPaint nulls canvas and paint, and
     * touches draw nothing.
     */
    private boolean drawLine = true;
    private boolean drawRect = false;

    private Handler mHandler = new Handler();


    private RelativeLayout brushRl;
    private ImageView brushIconIv;
    private RelativeLayout clearBtn;


    private RelativeLayout rectShapRl;
    private ImageView rectShapIconIv;

    private RelativeLayout brushWidthRl;
    private ImageView brushWidthIconIv;

    private RelativeLayout colorChooseRl;
    private ImageView colorChooseIconIv;


    private RelativeLayout saveBtn;

    /**
     * This is a snapshot of drawBit taken at finger-down; each move rebuilds from it, so the live
     * preview replaces the previous frame instead of stacking on it.
     */
    private Bitmap swapBit;

    /**
     * This starts as the input screenshot path; savePic swaps in a timestamped file name.
     */
    private String picPath = FileUtil.FILE_MY_SNAPSHOT + "/telbefen__screen.png";
    private boolean drawSmall = true;
    /**
     * The counter grows on each colour tap, and only its remainder by COLOR_SIZE is used. For
     * example, 9 taps give 9 % 7 = 2, which is yellow.
     */
    private int chooseColor = 0;
    private int count = 0;

    /**
     * The values 0 to 6 cover all seven remainders of COLOR_SIZE; both colour switches depend on
     * this mapping.
     */
    private final int COLOR_RED = 0;
    private final int COLOR_BLUE = 5;
    private final int COLOR_BLUE_GREEN = 4;
    private final int COLOR_GRAY = 6;
    private final int COLOR_GREEN = 3;
    private final int COLOR_ORANGE = 1;
    private final int COLOR_YELLOW = 2;
    private final int COLOR_SIZE = 7;






    /**
     * The freehand path starts at ACTION_DOWN, grows with each move and is reset at ACTION_UP.
     */
    private Path path = new Path();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telbefen__screencapedit_v);
        editImgIv = (ImageView) findViewById(R.id.telbefen__screencap_image);
        editImgIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The body runs only on the first layout; without the guard, a later layout would
                // rebuild drawBit and wipe the drawing.
                if(count == 0){
                    count++;
                    width = editImgIv.getMeasuredWidth();
                    height = editImgIv.getMeasuredHeight();

                    // originalBit is decoded later in onCreate, but this listener only fires at
                    // layout after onCreate returns, so it is set by then.
                    int w = originalBit.getWidth();
                    int h = originalBit.getHeight();

                    Matrix matrix = new Matrix();
                    // Each axis is scaled separately, without keeping the aspect ratio. For
                    // example, a 1080x1920 shot in a 540x900 view gives 0.5 and 0.46875.
                    matrix.postScale((float)(width * 1.0  / w),(float)(height * 1.0  / h));

                    // The scaled result is copied as mutable ARGB_8888 so that a Canvas can draw
                    // on it.
                    drawBit = Bitmap.createBitmap(originalBit,0,0,w,h,matrix,true).copy(Bitmap.Config.ARGB_8888, true); //32(占极大内存)
                    // This binds a fresh canvas to the new drawBit.
                    resetPaint();
                    editImgIv.setImageBitmap(drawBit);
                    editImgIv.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()){
                                case MotionEvent.ACTION_DOWN: {//MotionEvent.ACTION_DOWN为手指落在iv上的动作
                                    rectx = event.getX();
                                    recty = event.getY();
                                    downx = event.getX();//获取手指落在iv上的x坐标,这里获取的数值相当于是以iv的左上角为远点的坐标系
                                    downy = event.getY();//获取手指落在iv上的y坐标,这里获取的数值相当于是以iv的左上角为远点的坐标系
                                    path.moveTo(downx,downy);
                                    // Saves the state before the gesture; moves restore from it.
                                    swapBit = Bitmap.createBitmap(drawBit);
                                    break;
                                }
                                case MotionEvent.ACTION_UP:{
                                    float x = event.getX();
                                    float y = event.getY();
                                    // The rectangle is committed with the down point and the
                                    // release point as opposite corners. Freehand strokes are
                                    // already on drawBit from the last move, so here only the path
                                    // is cleared for the next gesture.
                                    if(drawRect){
                                        canvas.drawLine(rectx, recty, rectx, y, paint);
                                        canvas.drawLine(rectx, recty, x, recty, paint);
                                        canvas.drawLine(rectx, y, x, y, paint);
                                        canvas.drawLine(x, recty, x, y, paint);
                                        editImgIv.invalidate();
                                    } else{
                                        path.reset();
                                    }
                                    break;
                                }
                                case MotionEvent.ACTION_MOVE:{
                                    float x = event.getX();
                                    float y = event.getY();
                                    // canvas and paint are null when neither mode is on, which
                                    // disables drawing.
                                    if(canvas != null && paint != null){
                                        if(drawLine){
                                            // The previous preview is dropped by rebuilding
                                            // drawBit from swapBit and rebinding the canvas. The
                                            // whole path, which keeps every point since
                                            // finger-down, is then redrawn.
                                            drawBit = Bitmap.createBitmap(swapBit);
                                            editImgIv.setImageBitmap(drawBit);
                                            resetPaint();
                                            path.lineTo(x,y);
                                            canvas.drawPath(path, paint);
                                        }
                                        else{
                                            // The rectangle is drawn live: after the same restore,
                                            // four edges run from the anchor corner to the current
                                            // point.
                                            drawBit = Bitmap.createBitmap(swapBit);
                                            editImgIv.setImageBitmap(drawBit);
                                            resetPaint();
                                            canvas.drawLine(rectx, recty, rectx, y, paint);
                                            canvas.drawLine(rectx, recty, x, recty, paint);
                                            canvas.drawLine(rectx, y, x, y, paint);
                                            canvas.drawLine(x, recty, x, y, paint);
                                        }

                                    }

                                    // These updates do not affect drawing, which uses path and the
                                    // rectx/recty anchor.
                                    downx = x;//获取手指落在iv上的x坐标,这里获取的数值相当于是以iv的左上角为远点的坐标系
                                    downy = y;//获取手指落在iv上的y坐标
                                    editImgIv.invalidate();
                                    break;
                                }
                            }
                            // Consuming the event keeps the MOVE and UP events coming to this
                            // listener.
                            return true;//返回true代表这个事件到这里就停止了，不用再往下面传递
                        }
                    });

                }
            }
        });

        brushRl = (RelativeLayout) findViewById(R.id.telbefen__screen_drawline);
        brushRl.setOnClickListener(this);
        brushIconIv = (ImageView) findViewById(R.id.telbefen__screencap_drawline_image);
        brushIconIv.setBackgroundResource(R.drawable.telbefen__screencap_pencil_on);

        // The screenshot is decoded as mutable ARGB_8888 and shown as the background behind the
        // drawBit image.
        originalBit = BitmapFactory.decodeFile(FileUtil.FILE_MY_SNAPSHOT + "/telbefen__screen.png").copy(Bitmap.Config.ARGB_8888, true);
        BitmapDrawable background = new BitmapDrawable(originalBit);
        editImgIv.setBackgroundDrawable(background);

        clearBtn = (RelativeLayout) findViewById(R.id.telbefen__screencap_clear);
        clearBtn.setOnClickListener(this);

        rectShapRl = (RelativeLayout) findViewById(R.id.telbefen__screen_drawrect);
        rectShapRl.setOnClickListener(this);
        rectShapIconIv = (ImageView) findViewById(R.id.telbefen__screencap_drawrect_image);

        brushWidthRl = (RelativeLayout) findViewById(R.id.telbefen__screencap_choose_paintwidth);
        brushWidthRl.setOnClickListener(this);
        brushWidthIconIv = (ImageView) findViewById(R.id.telbefen__screencap_choose_paintwidth_image);

        colorChooseRl = (RelativeLayout) findViewById(R.id.telbefen__screencap_choose_color);
        colorChooseRl.setOnClickListener(this);
        colorChooseIconIv = (ImageView) findViewById(R.id.telbefen__screencap_choose_color_image);

        saveBtn = (RelativeLayout) findViewById(R.id.telbefen__screencap_save);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("创意截屏");
        navRightBtn.setBackgroundResource(0);
        navRightBtn.setText("分享");
        navRightBtn.setTextSize(17.0f);
    }

    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        // Saves silently, then blocks repeat taps until the runnable re-enables the button 300 ms
        // later and shares the file just written.
        savePic(false);
        navRightBtn.setClickable(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navRightBtn.setClickable(true);
                MobileUser user = MobileUser.getInstance();
                HashMap<String, String> params = AHttpParams.getInstance();
                // id "0" and the current user's id go into the share URL; shareStr is the title
                // followed by that URL.
                params.put("id", "0");
                params.put("uid", user.id + "");

                ShareModel cs = new ShareModel();
                cs.title = getResources().getString(R.string.share_snap_img_str);
                cs.url = UrlProduce.getUrl("http://f.share.example", params);
                cs.content = cs.title;
                // The shared image is the local path that savePic just set.
                cs.imgUrl = picPath;
                cs.shareStr = cs.content + cs.url;
                cs.type = ShareHelper.ShareType.SHARE_IMG;

                Log.e(TAG, "" + cs.toString());
                ShareHelper.begin(ScreenCapEditActivity.this, cs);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.telbefen__screen_drawrect){
            // Turning rectangle mode on forces drawLine off, so moves take the rectangle branch.
            // Turning it off leaves both modes off, which disables drawing.
            drawRect = !drawRect;
            resetPaint();
            if(drawRect){
                drawLine = false;
                brushIconIv.setBackgroundResource(R.drawable.telbefen__screencap_pencil_off);
                rectShapIconIv.setBackgroundResource(R.drawable.telbefen__screencap_rectangle_on);
            } else{
                rectShapIconIv.setBackgroundResource(R.drawable.telbefen__screencap_rectangle_off);
            }

        }else if(v.getId()==R.id.telbefen__screencap_clear){
            // Rebuilds drawBit from originalBit at the stored view size, which drops every stroke;
            // resetPaint then rebinds the canvas.
            if(editImgIv != null && drawBit != null){
                int w = originalBit.getWidth();
                int h = originalBit.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale((float)(width * 1.0  / w),(float)(height * 1.0  / h));

                drawBit = Bitmap.createBitmap(originalBit,0,0,w,h,matrix,true).copy(Bitmap.Config.ARGB_8888, true); //32(占极大内存)
                editImgIv.setImageBitmap(drawBit);
                resetPaint();
                editImgIv.invalidate();
            }

        }else if(v.getId()==R.id.telbefen__screen_drawline){
            // Turning line mode on clears rectangle mode. Turning it off with rectangle mode
            // already off leaves no drawing mode.
            drawLine = !drawLine;
            resetPaint();
            if(drawLine){
                drawRect = false;
                rectShapIconIv.setBackgroundResource(R.drawable.telbefen__screencap_rectangle_off);
                brushIconIv.setBackgroundResource(R.drawable.telbefen__screencap_pencil_on);
            }else{
                brushIconIv.setBackgroundResource(R.drawable.telbefen__screencap_pencil_off);
            }

        }else if(v.getId()==R.id.telbefen__screencap_choose_paintwidth){
            // Toggles the stroke width between 5 and 15, which resetPaint applies.
            drawSmall = !drawSmall;
            resetPaint();
            if(drawSmall){
                brushWidthIconIv.setBackgroundResource(R.drawable.telbefen__screencap_circle_small_off);
            }else{
                brushWidthIconIv.setBackgroundResource(R.drawable.telbefen__screencap_circle_middle_off);
            }

        }else if(v.getId()==R.id.telbefen__screencap_choose_color){
            // Moves to the next colour. The icon switch uses the same remainder as resetPaint, so
            // the icon and the brush always match.
            chooseColor++;
            resetPaint();
            switch (chooseColor % COLOR_SIZE){
                case COLOR_RED:{
                    colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_red);
                    break;
                }
                case COLOR_BLUE:{
                    colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_blue);
                    break;
                }
                case COLOR_ORANGE:{
                    colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_orange);
                    break;
                }
                case COLOR_YELLOW:{
                    colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_yellow);
                    break;
                }
                case COLOR_BLUE_GREEN:{
                    colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_blue_green);
                    break;
                }
                case COLOR_GREEN:{
                    colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_green);
                    break;
                }
                case COLOR_GRAY:{
                    colorChooseIconIv.setBackgroundResource(R.drawable.telbefen__colorchoose_gray);
                    break;
                }
            }

        }else if(v.getId()==R.id.telbefen__screencap_save){
            // Saves, then after 200 ms opens PubQuestion with the new file path if the user is
            // logged in; otherwise nothing opens.
            savePic(true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(UserUtil.isUserLogin(ScreenCapEditActivity.this)){
                        Intent it = new Intent(ScreenCapEditActivity.this, PubQuestion.class);
                        it.putExtra("snapshot_img_path",picPath);
                        startActivity(it);
                    }
                }
            }, 200);

        }
    }

    /**
     * Each call builds a new Canvas on the current drawBit and a new Paint from the current
     * settings. It must be called after drawBit is replaced or any setting changes.
     */
    private void resetPaint(){

        // With no mode on, the move handler's null check turns touches into no-ops.
        if(!drawRect && !drawLine){
            canvas = null;
            paint = null;
            return;
        }

        //创建canvas
        canvas = new Canvas(drawBit);
        //设置画刷属性
        paint = new Paint();//建立画刷
        paint.setStyle(Paint.Style.STROKE);
        switch (chooseColor % COLOR_SIZE){
            case COLOR_RED:{
                paint.setColor(0xffcf3326);//设置画刷颜色
                break;
            }
            case COLOR_BLUE:{
                paint.setColor(0xff1d7dd4);//设置画刷颜色
                break;
            }
            case COLOR_ORANGE:{
                paint.setColor(0xfff37600);//设置画刷颜色
                break;
            }
            case COLOR_YELLOW:{
                paint.setColor(0xffffcc00);//设置画刷颜色
                break;
            }
            case COLOR_BLUE_GREEN:{
                paint.setColor(0xff44b39c);//设置画刷颜色
                break;
            }
            case COLOR_GREEN:{
                paint.setColor(0xff73b442);//设置画刷颜色
                break;
            }
            case COLOR_GRAY:{
                paint.setColor(0xff6a6e71);//设置画刷颜色
                break;
            }
        }
        // This must come after setColor, which also sets the alpha from the colour. It gives
        // strokes about 150/255 opacity.
        paint.setAlpha(150);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if(drawSmall){
            paint.setStrokeWidth(5);
        }else{
            paint.setStrokeWidth(15);
        }

    }

    /**
     * Each call writes drawBit to a new file named from the current milliseconds and points
     * picPath at it. The directory is created if it is missing. PNG is lossless, so the quality
     * value 90 has no effect. Any exception is only printed, and picPath already holds the new
     * name.
     */
    private void savePic( boolean shoMsg){
        //存储图片
        try {
            File path = new File(FileUtil.FILE_MY_SNAPSHOT);
            picPath = FileUtil.FILE_MY_SNAPSHOT + "/telbefen__" + System.currentTimeMillis() + ".png";
            File file = new File(picPath);
            if (!path.exists()) {
                path.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = null;
            fos = new FileOutputStream(file);
            if (null != fos) {
                drawBit.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
