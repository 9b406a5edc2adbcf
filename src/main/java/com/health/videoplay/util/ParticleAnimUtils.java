/*
 * Plays particle effects from the leonids library over an Activity, anchored at a target view. The
 * three emitKcalAnim overloads build the same short upward burst and differ only in whether the
 * image comes from a resource id or a Drawable and in how many particles are released. boomAnim
 * runs a longer, denser spray with one particle system per image. Each call builds its own system,
 * so nothing is shared between calls.
 */
package com.health.videoplay.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import java.util.Random;

public class ParticleAnimUtils {

    public static void emitKcalAnim(Activity activity, View target, int drawableId) {
        // Holds up to 10 particles that live 1200 ms. Angles of 260 to 275 degrees point roughly
        // upward, since screen y grows downward. The random final scale is drawn once per call, so
        // every particle in one burst grows from 0.01 to the same size, which lies between 1.0 and
        // just under 2.0.
        ParticleSystem ps = new ParticleSystem(activity, 10, drawableId, 1200)
                .setSpeedModuleAndAngleRange(0.4f, 0.7f, 260, 275)//粒子速度的范围，粒子发射的角度范围
                .addModifier(new ScaleModifier(0.01f, new Random().nextFloat() + 1, 100, 1200))//缩放修改器，在100到1200毫秒之间缩放粒子
                .setScaleRange(0.5f, 2f)//粒子开始的最小缩放和最大缩放。
                .setFadeOut(500);//粒子在最后500毫秒内淡出
        // oneShot releases the particles all at once from the target's position; here it releases
        // a single particle.
        ps.oneShot(target, 1);
    }

    public static void emitKcalAnim(Activity activity, View target, Drawable drawable) {
        ParticleSystem ps = new ParticleSystem(activity, 10, drawable, 1200)
                .setSpeedModuleAndAngleRange(0.4f, 0.7f, 260, 275)//粒子速度的范围，粒子发射的角度范围
                .addModifier(new ScaleModifier(0.01f, new Random().nextFloat() + 1, 100, 1200))//缩放修改器，在100到1200毫秒之间缩放粒子
                .setScaleRange(0.5f, 2f)//粒子开始的最小缩放和最大缩放。
                .setFadeOut(500);//粒子在最后500毫秒内淡出
        ps.oneShot(target, 1);
    }

    public static void emitKcalAnim(Activity activity, View target, int drawableId, int emitCount) {
        ParticleSystem ps = new ParticleSystem(activity, 10, drawableId, 1200)
                .setSpeedModuleAndAngleRange(0.4f, 0.7f, 260, 275)//粒子速度的范围，粒子发射的角度范围
                .addModifier(new ScaleModifier(0.01f, new Random().nextFloat() + 1, 100, 1200))//缩放修改器，在100到1200毫秒之间缩放粒子
                .setScaleRange(0.5f, 2f)//粒子开始的最小缩放和最大缩放。
                .setFadeOut(500);//粒子在最后500毫秒内淡出
        ps.oneShot(target, emitCount);
    }

    /**
     * 爆炸特效
     */
    public static void boomAnim(Activity activity, View target, int... drawableIds) {
        if (activity==null){
            return;
        }
        if (target==null){
            return;
        }
        if (drawableIds==null||drawableIds.length==0){
            return;
        }
        for (int i = 0; i < drawableIds.length; i++) {
            // Builds one system per image, each emitting 80 particles per second for 2000 ms in
            // all directions. The two alpha modifiers keep each particle invisible for its first
            // 200 ms, then fade it in by 1000 ms.
            new ParticleSystem(activity, 200, drawableIds[i], 2000)
                    .setSpeedModuleAndAngleRange(1.3f, 2.2f, 0, 360)
                    .setAcceleration(0f, 90)//向下方向有一个加速度
                    .setRotationSpeed(36)//每秒转动36度
                    .setScaleRange(0.1f, 0.5f)//缩放的范围
                    .addModifier(new AlphaModifier(0, 0, 0, 200))
                    .addModifier(new AlphaModifier(0, 255, 200, 1000))//前200毫秒透明，之后到1000毫秒透明度渐变到255
                    .emit(target, 80, 2000);
        }
    }
}
