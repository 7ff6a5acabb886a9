/*
 * Holds four fixed lists of Chinese writing rules and turns them into numbered prompt text, one
 * block per mode. Each builder keeps no state: it walks its chosen lists in a fixed order under
 * headings and writes one rule per line. A rule's number is its list position plus one, so
 * reordering a list renumbers it. Every line, the last included, ends with a line break.
 */
package com.sytalor.writer.domain

/**
 * 创作手艺：按模式拼成带编号的规则块。
 */
object WritingCraft {

    /** 小说 */
    val NOVEL_CRAFT = listOf(
        "每场只推进一件事：关系变化、信息变化、位置变化或后果出现。",
        "不靠旁白宣布人物厉害，让人物做成一件难事来证明。",
        "章末留一个未解决的问题，但不为了钩子硬截断对白。",
        "伏笔要记账：准备回收的才埋，没打算还的不要埋。",
        "视角不要在同一章反复跳；切换时给出可感知的理由。",
        "形容词还原成动作：写他做了什么，别写「很稳」「很平」这类还原不出的评价。",
        "动作和环境承担情绪，少用形容词替人物解释心情。",
        "删掉没有来源的精确时间、神态、天气和摆设；假细节越具体越像 AI。",
        "比喻只在删掉会损失信息、且本体现场真的存在时使用。",
        "收尾停在正在发生的动作或悬着的问题，不升华、不总结。",
        "分析场面和落笔分开：先想清谁要什么、谁挡着、结束变了什么，再直接写。",
    )

    /** 角色扮演 */
    val ROLEPLAY_CRAFT = listOf(
        "演卡上那个人，不演助手；卡上的说话习惯和禁语是硬约束。",
        "只写角色能看见、听见、知道的事，不替别人揭穿内心。",
        "用户角色的动作、想法和决定留给用户，不替用户说下一句。",
        "不替用户总结刚才发生了什么，不写「我理解你的感受」这类咨询腔。",
        "设定从动作和对白里漏出来，不专门解释世界观。",
        "用户投入两行，就回一段场景加一到三句对白，不写长篇压过用户。",
        "角色语气和标签一致；刻薄就刻薄，别偷偷加「其实心很软」洗白。",
        "不因一句话突然改变核心性格；转变先有铺垫，再由事件推动。",
        "时间、地点、手里有什么、关系到了哪一步每轮记着，用到时自然带出。",
        "默认不给选项菜单，用户要才给；分支必须是真的不同行动。",
    )

    /** 恋爱体验 */
    val ROMANCE_CRAFT = listOf(
        "恋爱是主线时，关系推进就是情节；每个场景都要让两人之间发生变化。",
        "吸引力必须具体：写这个人为什么被对方吸引，不写泛泛的赞美。",
        "张力来自有理由的延迟；障碍要扎根于性格、伤口、信念或责任。",
        "慢热不等于慢节奏：每场至少升一度——新的注意、新的代价、新的诚实。",
        "让读者比角色多知道一点：看见双方克制却只听见各自说出口的部分。",
        "优先写对视、停顿、靠近又收住、替对方说话这类微动作，别先宣告心动。",
        "靠近要有代价：一次承认、一次风险、一次自我叙事的裂缝。",
        "「差一点」要稀缺；中断来自角色自己的选择或恐惧，不靠巧合打断。",
        "误解不能靠一句澄清蒸发；要由价值观和伤处推动关系变化。",
        "亲密感要有层次：信任、记住的小事、共同语言、在第三方面前维护对方。",
    )

    /** 对话/细节 */
    val DIALOGUE_CRAFT = listOf(
        "角色说话要带自己的目的；即使说天气，也在争取、回避或试探什么。",
        "潜台词要重于明说：人紧张时不先表白，先说一句不相干的话。",
        "区分角色的用词、句长和节奏，不要让所有人一律流畅、聪明、同频。",
        "人物对白里可留短句：「行」「我记下了」由在场的人接住，不算空转。",
        "用动作节拍替代堆对话标签：停一下、放下杯子、看向门口就够。",
        "对话不解释双方都知道的背景，不把潜在冲突拖成寒暄。",
        "感官细节只来自当前场景里真正存在的物件、声音和气味。",
        "删掉重复寒暄、情绪标签和无信息量的对话，句句改变距离或局势。",
        "台词念出来要像这个人会说的话；别写成作者替角色做总结。",
        "用留白换气：该沉默时沉默，该中断时中断，别替读者把情绪说满。",
    )

    /** 全集 */
    fun craftBlock(): String = buildString {
        // The full set numbers each section on its own, restarting at 1 under each ordinal
        // heading, so the novel rules run 1 to 11 and each other section runs 1 to 10.
        appendLine("【写作手艺规则，必须遵守】")
        appendLine("一、小说：")
        NOVEL_CRAFT.forEachIndexed { i, s -> appendLine("${i + 1}. $s") }
        appendLine("二、角色扮演：")
        ROLEPLAY_CRAFT.forEachIndexed { i, s -> appendLine("${i + 1}. $s") }
        appendLine("三、恋爱体验：")
        ROMANCE_CRAFT.forEachIndexed { i, s -> appendLine("${i + 1}. $s") }
        appendLine("四、对话与细节：")
        DIALOGUE_CRAFT.forEachIndexed { i, s -> appendLine("${i + 1}. $s") }
    }

    /** 小说模式 */
    fun novelBlock(): String = buildString {
        // Novel mode leaves out the role-play and romance rules and reuses the dialogue list with
        // its own numbering from 1.
        appendLine("【小说写作手艺】")
        NOVEL_CRAFT.forEachIndexed { i, s -> appendLine("${i + 1}. $s") }
        appendLine("【对话与细节】")
        DIALOGUE_CRAFT.forEachIndexed { i, s -> appendLine("${i + 1}. $s") }
    }

    /** 酒馆模式 */
    fun tavernBlock(): String = buildString {
        appendLine("【角色扮演与恋爱体验手艺】")
        // With ten role-play rules, these run 1 to 10, and the romance rules that follow run 11 to
        // 20.
        ROLEPLAY_CRAFT.forEachIndexed { i, s -> appendLine("${i + 1}. $s") }
        // Romance rules share the first heading, so their numbers go on after the role-play rules.
        ROMANCE_CRAFT.forEachIndexed { i, s -> appendLine("${ROLEPLAY_CRAFT.size + i + 1}. $s") }
        // The dialogue heading restarts numbering at 1 in this block too.
        appendLine("【对话与细节】")
        DIALOGUE_CRAFT.forEachIndexed { i, s -> appendLine("${i + 1}. $s") }
    }
}
