/*
 * Profile screen that shows the signed-in user's name or a sign-in prompt and opens the user, VIP
 * and settings pages. initData registers with the EventBus and wires the back button and the name
 * and VIP taps. It then fills a list of five settings rows. Each UserEvent posted on the bus
 * reruns refreshUserName on the main thread. Pages that need an account go to the register screen
 * when nobody is logged in, with a flag that differs between the user and VIP paths.
 */
package com.nornerix.assistant.helper.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.adapter.MineAdapter;
import com.nornerix.assistant.helper.base.BaseActivity;
import com.nornerix.assistant.helper.util.UserManager;
import com.nornerix.assistant.helper.entity.event.UserEvent;
import com.nornerix.assistant.helper.loginAndVip.model.User;
import com.nornerix.assistant.helper.loginAndVip.ui.RegisterActivity;
import com.nornerix.assistant.helper.loginAndVip.ui.UserActivity;
import com.nornerix.assistant.helper.loginAndVip.ui.VipActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MineActivity extends BaseActivity {
   private HashMap viewCache;

   /**
    * Static bridges so the click listeners below can reach the private page openers.
    */
   public static final void openUserPageFromClick(MineActivity activity) {
      activity.openUserPage();
   }

   public static final void openVipPageFromClick(MineActivity activity) {
      activity.openVipPage();
   }

   /**
    * When logged in, opens the user details screen. Otherwise it launches the register screen with
    * false, while openVipPage passes true.
    */
   private final void openUserPage() {
      UserManager userManager = UserManager.getInstance();
      if(userManager.isLoggedIn()) {
         AnkoInternals.internalStartActivity(this, UserActivity.class, new Pair[0]);
      } else {
         RegisterActivity.launchRegister(this, false);
      }

   }

   private final void openVipPage() {
      UserManager userManager = UserManager.getInstance();
      if(userManager.isLoggedIn()) {
         AnkoInternals.internalStartActivity(this, VipActivity.class, new Pair[0]);
      } else {
         RegisterActivity.launchRegister(this, true);
      }

   }

   /**
    * Picks the text for the personal label from UserManager: the account name or nickname when
    * logged in, and a sign-in/register prompt otherwise. It runs at start and after each
    * UserEvent.
    */
   private final void refreshUserName() {
      UserManager userManager = UserManager.getInstance();
      if(userManager.isLoggedIn()) {
         userManager = UserManager.getInstance();
         User user = userManager.getUser();
         TextView textView;
         // Login type "1" shows the account name, other types the nickname.
         if("1".equals(user.getLoginType())) {
            textView = (TextView)this.findCachedView(ViewIds.tv_personal);
            textView.setText(user.getUsername());
         } else {
            textView = (TextView)this.findCachedView(ViewIds.tv_personal);
            textView.setText(user.getNickName());
         }
      } else {
         TextView textView = (TextView)this.findCachedView(ViewIds.tv_personal);
         textView.setText("登录/注册");
      }

   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_mine;
   }

   @Override
   protected void initData() {
      this.registerEventBus();
      ((QMUITopBarLayout)this.findCachedView(ViewIds.top_bar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            MineActivity.this.finish();
         }
      });
      this.refreshUserName();
      ((TextView)this.findCachedView(ViewIds.tv_personal)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            MineActivity.openUserPageFromClick(MineActivity.this);
         }
      });
      ((ImageView)this.findCachedView(ViewIds.iv_vip)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            MineActivity.openVipPageFromClick(MineActivity.this);
         }
      });
      // Icon order fixes the row positions handled below: 0 personal, 1 feedback, 2 about us, 3
      // privacy policy, 4 user agreement.
      ArrayList<Integer> icons = new ArrayList<>();
      icons.add(R.mipmap.ic_mine_personal);
      icons.add(R.mipmap.icon_set_feedback);
      icons.add(R.mipmap.icon_set_about_us);
      icons.add(R.mipmap.icon_set_privacy_policy);
      icons.add(R.mipmap.icon_set_user_agreement);
      BaseQuickAdapter<Integer, BaseViewHolder> adapter = new MineAdapter(icons);
      adapter.setOnItemClickListener(new OnItemClickListener() {
         @Override
         public final void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View view, int position) {
            // Position 0 goes through the same login check as the name label. Positions 3 and 4
            // open PrivacyActivity with 0 and 1 respectively. Any other position does nothing.
            if(position != 0) {
               if(position != 1) {
                  if(position != 2) {
                     if(position != 3) {
                        if(position == 4) {
                           PrivacyActivity.starter.launch(MineActivity.this, 1);
                        }
                     } else {
                        PrivacyActivity.starter.launch(MineActivity.this, 0);
                     }
                  } else {
                     AnkoInternals.internalStartActivity(MineActivity.this, AboutUsActivity.class, new Pair[0]);
                  }
               } else {
                  AnkoInternals.internalStartActivity(MineActivity.this, FeedbackActivity.class, new Pair[0]);
               }
            } else {
               MineActivity.openUserPageFromClick(MineActivity.this);
            }

         }
      });
      RecyclerView recyclerView = (RecyclerView)this.findCachedView(ViewIds.recycler_mine);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      recyclerView = (RecyclerView)this.findCachedView(ViewIds.recycler_mine);
      recyclerView.setAdapter(adapter);
   }

   @Override
   protected boolean isLightStatusBar() {
      return true;
   }

   /**
    * Same lazy id-to-view cache as the other screens: findViewById runs only when no non-null view
    * is stored for id.
    */
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(id);
      View view = cached;
      if(cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * Runs on the main thread because it updates a TextView. Each UserEvent re-reads the current
    * user from UserManager.
    */
   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void doEventMessage(UserEvent event) {
      this.refreshUserName();
   }
}
