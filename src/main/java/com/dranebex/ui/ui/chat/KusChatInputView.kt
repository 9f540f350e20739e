package com.dranebex.ui.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.OpenableColumns
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.dranebex.ui.databinding.KusViewChatInputBinding
import java.io.File

/**
 * The chat's input: a text field and a send button, and an attach button whose picked file is sent
 * as an attachment.
 */
internal class KusChatInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val binding = KusViewChatInputBinding.inflate(LayoutInflater.from(context), this, true)
    private lateinit var viewModel: KusChatViewModel

    fun initView(viewModel: KusChatViewModel, owner: LifecycleOwner) {
        this.viewModel = viewModel
        // Only an empty field gets the default message, so text already typed survives a second
        // initView.
        if (binding.input.text.isNullOrEmpty()) binding.input.setText(viewModel.defaultMessage)
        binding.send.setOnClickListener {
            // Text is trimmed. Blank input sends nothing and leaves the field as it is.
            val text = binding.input.text?.toString()?.trim()
            if (!text.isNullOrEmpty()) {
                viewModel.sendMessage(text)
                binding.input.text = null
            }
        }
        binding.attach.setOnClickListener {
            // From Android 13 (TIRAMISU) on, READ_EXTERNAL_STORAGE is not checked and counts as
            // granted. Below that, the argument says whether the permission is held.
            viewModel.attachFile(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            )
        }
        // The send button follows connectivity, so the next network change can undo an enable or
        // disable below.
        viewModel.networkConnected.observe(owner) { binding.send.isEnabled = it }
    }

    fun enableInputView() = setInputEnabled(true)

    fun disableInputView() = setInputEnabled(false)

    private fun setInputEnabled(enabled: Boolean) {
        binding.input.isEnabled = enabled
        binding.attach.isEnabled = enabled
        binding.send.isEnabled = enabled
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the attach request's result matters. An empty grantResults counts as denied.
        if (requestCode == KusChatViewModel.ATTACH_FILE_REQUEST && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            viewModel.attachFile(true)
        }
    }

    /** The picked file, copied to the cache under its own name, is sent. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // Another request code, a cancelled pick, or a missing URI ends here without sending.
        if (requestCode != KusChatViewModel.ATTACH_FILE_REQUEST || resultCode != Activity.RESULT_OK || uri == null) return
        val resolver = context.contentResolver
        // Uses the provider's display name, else the URI's last segment, else "attachment".
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "attachment"
        // A cached file with the same name is overwritten by the new copy.
        val file = File(File(context.cacheDir, "attachments").apply { mkdirs() }, name)
        // If the stream cannot be opened, nothing is sent.
        resolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return
        // Sent with no text, only the file.
        viewModel.sendMessage(null, file = file)
    }
}
