package basefragment

/**
 * The same base under the package IMChatFragment imports; it is a fragment.BaseFragment2, so IMChatUI can hold the chat
 * page as one.
 */
abstract class BaseFragment2 : fragment.BaseFragment2()
