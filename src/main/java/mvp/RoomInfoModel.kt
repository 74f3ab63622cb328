package mvp

/**
 * The model side of an MVP screen; BasePresenter creates it through its no-argument constructor.
 */
interface RoomInfoModel
