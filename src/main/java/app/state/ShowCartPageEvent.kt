package app.state

/**
 * Bus event: show the stock cart page (the billing tab of the stock home).
 */
class ShowCartPageEvent
