package com.example.eqixuetang.ui.activity

import android.os.Bundle
import com.example.eqixuetang.R
import com.example.eqixuetang.base.BaseActivity
import com.example.eqixuetang.utils.EPreference
import com.songbai.apparms.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_login.*

/**
 * A plain stand-in for sign-in: no server checks the phone, it is stored as the signed-in user.
 */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        btn_login.setOnClickListener {
            val phone = edit_phone.text.toString().trim()
            if (phone.isEmpty()) {
                ToastUtil.showToast(getString(R.string.login_phone_hint))
            } else {
                EPreference.get().phone = phone
                finish()
            }
        }
    }
}
