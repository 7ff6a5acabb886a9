/*
 * Singleton function that turns a saved key string into its masked display form through
 * Vault.mask.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.Vault

/** 把已保存的密钥渲染为掩码. */
internal object MaskKeyTransform : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence {
        return Vault.mask(it)
    }
}
