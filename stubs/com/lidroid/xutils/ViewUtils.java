// Small working replacement for xUtils 2's ViewUtils: fills @ViewInject fields and binds @OnClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object handler, View root) {
        try {
            for (Field f : handler.getClass().getDeclaredFields()) {
                ViewInject inject = f.getAnnotation(ViewInject.class);
                if (inject != null) {
                    f.setAccessible(true);
                    f.set(handler, root.findViewById(inject.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        for (final Method m : handler.getClass().getDeclaredMethods()) {
            OnClick onClick = m.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            m.setAccessible(true);
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view == null) {
                    continue;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (m.getParameterTypes().length == 1) {
                                m.invoke(handler, v);
                            } else {
                                m.invoke(handler);
                            }
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
    }
}
