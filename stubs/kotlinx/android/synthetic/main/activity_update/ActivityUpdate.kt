// Replacement for the Kotlin Android Extensions views of layout activity_update (no Maven plugin
// generates them): Activity properties that look the views up by id.
package kotlinx.android.synthetic.main.activity_update

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import com.cw.sdk.R
import com.youth.banner.Banner

val Activity.banner_update_bg: Banner
    get() = findViewById<Banner>(R.id.banner_update_bg)!!

val Activity.text_download_tip: TextView
    get() = findViewById<TextView>(R.id.text_download_tip)!!

val Activity.text_download_size: TextView
    get() = findViewById<TextView>(R.id.text_download_size)!!

val Activity.text_update_info: TextView
    get() = findViewById<TextView>(R.id.text_update_info)!!

val Activity.pb_update: ProgressBar
    get() = findViewById<ProgressBar>(R.id.pb_update)!!
