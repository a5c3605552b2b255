/*
 * Keeps a static map from a conversation type string to a fragment class. It builds a fragment for
 * a type through reflection, using that class's public no-argument constructor. The static block
 * registers "private" before any lookup can run, and registerFragment can later add types or
 * replace a class.
 */
package com.gartarex.outlander.activity.im.factory;

import android.text.TextUtils;

import com.gartarex.outlander.activity.im.fragment.BaseChatFragment;
import com.gartarex.outlander.activity.im.fragment.PrivateChatFragment;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class ChatFragmentFactory {
    private static HashMap<String, Class<? extends BaseChatFragment>> mFragments = new HashMap<>();

    static {
        registerFragment("private", PrivateChatFragment.class);
    }

    public static void registerFragment(String conversationType, Class<? extends BaseChatFragment> fragmentClass) {
        // Empty or null types and null classes are ignored without notice. Registering a type
        // again replaces the earlier class.
        if (TextUtils.isEmpty(conversationType) || fragmentClass == null) {
            return;
        }

        mFragments.put(conversationType, fragmentClass);
    }

    public static BaseChatFragment fragmentFromConversationType(String conversationType) {
        if (!TextUtils.isEmpty(conversationType)) {
            Class<? extends BaseChatFragment> fragmentClass = mFragments.get(conversationType);
            if (fragmentClass == null) {
                return null;
            }

            // getConstructor finds only a public no-argument constructor. Any failure is printed
            // and ends in null, the same result as an empty or unknown type.
            try {
                Constructor<? extends BaseChatFragment> constructor = fragmentClass.getConstructor();
                return constructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
