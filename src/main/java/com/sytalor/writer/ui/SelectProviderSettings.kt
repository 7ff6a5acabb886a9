/*
 * Settings updater that returns a copy whose providerId is the captured provider's id, with the
 * other fields left unchanged.
 */
package com.sytalor.writer.ui

import com.sytalor.writer.core.Provider
import com.sytalor.writer.core.Settings

/** ProvidersScreen 中选中服务商：s.providerId = p.id. */
internal class SelectProviderSettings(private val provider: Provider) :
    (Settings) -> Settings {
    override fun invoke(it: Settings): Settings {
        return it.copy(providerId = provider.id)
    }
}
