package com.sytalor.writer.ui

import com.sytalor.writer.core.Settings

// Sets the model belonging to the picked mode, leaving all other settings unchanged.
internal class ModelSettingsCopy(private val picked: String) : (Settings) -> Settings {
    override fun invoke(x: Settings): Settings =
        if (picked == "tavern") {
            x.copy(
                tavernModel = "deepseek-reasoner"
            )
        } else {
            x.copy(
                novelModel = "deepseek-chat"
            )
        }
}
