/*
 * The two formats a message body can have: plain text or HTML.
 */
package net.renrira.secmail.activity;

/**
 * 用于描述邮件Body的格式 当前有两种：文本格式和HTML格式
 */
enum BodyFormat {
    TEXT,
    HTML;
}
