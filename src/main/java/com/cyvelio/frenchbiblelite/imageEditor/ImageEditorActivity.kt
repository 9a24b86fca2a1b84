/*
 * Renders the verse from the serialized "verses" extra into a 1080×1080 bitmap. The background is
 * brown, and the text is white at 56px, wrapped to 920px and centred: the verse, a blank line,
 * then the reference as book, chapter and verse. The bitmap is shown in verse_img and kept in the
 * field so the save button can compress that same image into app-specific external Pictures
 * storage.
 */
package com.cyvelio.frenchbiblelite.imageEditor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.cyvelio.frenchbiblelite.R
import com.cyvelio.frenchbiblelite.database.Verses
import java.io.File

/** Draws the verse of the "verses" extra, with its reference, on an image that Save writes as a PNG file. */
class ImageEditorActivity : AppCompatActivity() {
    lateinit var bitmap: Bitmap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_editor)
        // A missing extra, or one of another type, throws here.
        val verses = intent.getSerializableExtra("verses") as Verses
        // For example "Jean 3 : 16"; a null part shows as "null".
        val reference = "${verses.chapterName} ${verses.chapterNum} : ${verses.verseNum}"
        // ARGB_8888 uses 4 bytes per pixel, so 1080×1080 takes 4,665,600 bytes.
        bitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(ContextCompat.getColor(this, R.color.brown))
        val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 56f }
        // The end index covers the whole string: verse, the two newlines and the reference. A
        // 15-character verse with "Jean 3 : 16" (11) gives 28. Width 920 leaves 80px on each side
        // of 1080. verse!! throws if the verse text is null.
        val text = StaticLayout.Builder.obtain("${verses.verse}\n\n$reference", 0, verses.verse!!.length + reference.length + 2, paint, 920)
            .setAlignment(Layout.Alignment.ALIGN_CENTER).build()
        // x = 80 centres the 920px block. y centres it vertically: a 400px-tall layout starts at
        // (1080 − 400) / 2 = 340. Text taller than 1080 gets a negative y and is clipped at both
        // edges.
        canvas.translate(80f, (1080f - text.height) / 2)
        text.draw(canvas)
        findViewById<ImageView>(R.id.verse_img).setImageBitmap(bitmap)

        findViewById<Button>(R.id.save_btn).setOnClickListener {
            // The name depends only on book, chapter and verse, such as verse_43_3_16.png, so
            // saving the same verse again overwrites the file.
            val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "verse_${verses.id}_${verses.chapterNum}_${verses.verseNum}.png")
            // use closes the stream even if compress throws. PNG is lossless, so the quality of
            // 100 is ignored.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            Toast.makeText(this, "Image saved to ${file.path}", Toast.LENGTH_LONG).show()
        }
    }
}
