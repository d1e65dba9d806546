/*
 * Adds no members to BasePresenter, using Any as its type argument.
 */
package com.talriza.chat.collect.viewmodel

import com.talriza.chat.base.presenter.BasePresenter

class AggPresenter : BasePresenter<Any>()
